package com.geniteam.roleplayinggame.model;

import java.io.Serializable;

/**
 * An army: a group of gangs that players create or join with its secret code.
 */
public class Army implements Serializable {
    private String id = "";
    private String name = "";
    private String secretCode = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSecretCode() { return secretCode; }
    public void setSecretCode(String secretCode) { this.secretCode = secretCode; }
}
