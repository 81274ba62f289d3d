/*
 * Carries a badge's display data as public string fields and implements Serializable, so any added
 * field must also be serializable.
 */
package com.zenrivex.ruconest.data.model;

import java.io.Serializable;

public class Badge implements Serializable {
    public String id;
    public String level;
    public String levelLabelColorHex;
    public String name;
    public String text;
    public String backgroundColorHex;
    public String imageName;
    public String customActivity;
}
