// Stand-in for the engine's native hook on Mono's assembly loading, not the hook: it logs (tag "HookerWrap")
// what it is given, so the script path chosen at start can be seen.
package com.SDG.hooker;

import android.util.Log;

public class HookerWrap {
    public static void HookMonoLoadAssemblyAPI() {
        Log.i("HookerWrap", "HookMonoLoadAssemblyAPI");
    }

    public static void SetAssemblyPath(String path) {
        Log.i("HookerWrap", "SetAssemblyPath " + path);
    }
}
