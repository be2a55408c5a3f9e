// Stand-in for the channel SDK's game info bean (a sign-in and billing service, not rebuilt).
package com.supersdk.common.bean;

public class GameInfor {
    private String service_name;
    private String service_id;
    private String role_type;
    private String role_id;
    private String role_name;
    private String role_level;
    private String role_time;

    public void setService_name(String service_name) { this.service_name = service_name; }
    public void setService_id(String service_id) { this.service_id = service_id; }
    public void setRole_type(String role_type) { this.role_type = role_type; }
    public void setRole_id(String role_id) { this.role_id = role_id; }
    public void setRole_name(String role_name) { this.role_name = role_name; }
    public void setRole_level(String role_level) { this.role_level = role_level; }
    public void setRole_time(String role_time) { this.role_time = role_time; }

    public String getService_id() { return service_id; }
    public String getRole_id() { return role_id; }
    public String getRole_name() { return role_name; }
}
