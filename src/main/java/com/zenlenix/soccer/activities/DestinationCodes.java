/*
 * Holds the byte codes, 1 to 6, that MyTeam's dialog listeners compare against to pick which
 * screen opens next.
 */
package com.zenlenix.soccer.activities;

class DestinationCodes {

    public static Byte BANK;
    public static Byte DOCTOR;
    public static Byte GANG;
    public static Byte GODFATHER;
    public static Byte RECRUIT;
    public static Byte ROOT;
    static {
        ROOT = 1;
        BANK = 2;
        GODFATHER = 3;
        GANG = 4;
        RECRUIT = 5;
        DOCTOR = 6;
    }
}
