/*
 * Holds the login result: a success flag, a message, a login serial, a timestamp and a nested
 * Other holding a session id and a User. All fields are public with no logic beyond toString.
 */
package com.jalridor.pos.log.bean;

public class LoginResponse {
    public boolean isSuccess;
    public String message;
    public String user_login_sn;
    public Other other;
    public String login_time_stamp;

    @Override
    public String toString() {
        // Leaves out isSuccess and login_time_stamp, and prints other through Other.toString,
        // which in turn prints user.
        return "LoginResponse{" +
                "message='" + message + '\'' +
                ", user_login_sn='" + user_login_sn + '\'' +
                ", other=" + other +
                '}';
    }

    /**
     * Other and User are non-static inner classes, so building one in Java code needs an enclosing
     * LoginResponse instance.
     */
    public class Other{
        public String session_id;
        public User user;

        @Override
        public String toString() {
            return "Other{" +
                    "session_id='" + session_id + '\'' +
                    ", user=" + user +
                    '}';
        }
    }

    public class User{
        public String id_user;
        public String username;
        public String loginname;
        public String publishedname;
        public String mobilenum;
        public String viewUserName;
        public String bgIcon;
        public String icon;

        @Override
        public String toString() {
            // Leaves out bgIcon and icon; a null field prints as 'null' inside the quotes.
            return "User{" +
                    "id_user='" + id_user + '\'' +
                    ", username='" + username + '\'' +
                    ", loginname='" + loginname + '\'' +
                    ", publishedname='" + publishedname + '\'' +
                    ", mobilenum='" + mobilenum + '\'' +
                    ", viewUserName='" + viewUserName + '\'' +
                    '}';
        }
    }
}
