/*
 * Holds one account's username, password, nickname and avatar, plus an array of Entitie entries
 * that each carry a username, nickname and avatar.
 */
package com.quavedor.microlesson.http.bean;

public class Easymob {

    public String easymob_username;
    public String easymob_password;
    public String nickname;
    public String avatar;
    public Entitie[] entities;

    public static class Entitie {
        public String username;
        public String nickname;
        public String avatar;
    }
}
