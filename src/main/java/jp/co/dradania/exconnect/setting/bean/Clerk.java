package jp.co.dradania.exconnect.setting.bean;

/**
 * Clerk record (file 007). The code is the record number; password and permission are decimal
 * strings written back with Integer.parseInt.
 */
public class Clerk {
    private String code;
    private String character;
    private String clerkPassword;
    private String clerkPermission;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getClerkPassword() {
        return clerkPassword;
    }

    public void setClerkPassword(String clerkPassword) {
        this.clerkPassword = clerkPassword;
    }

    public String getClerkPermission() {
        return clerkPermission;
    }

    public void setClerkPermission(String clerkPermission) {
        this.clerkPermission = clerkPermission;
    }
}
