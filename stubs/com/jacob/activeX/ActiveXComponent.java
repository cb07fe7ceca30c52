package com.jacob.activeX;

import com.jacob.com.Variant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for JACOB's ActiveXComponent, a Windows COM object seen from Java, and for the devices
 * behind it (the Shtrih-M fiscal register driver "AddIn.DrvFR" and the Sberbank pin pad server
 * "SBRFSRV.Server"): JACOB bridges to Windows COM only, so outside Windows this stand-in
 * is used, and the devices are hardware. It keeps every property set (the pin pad's SParam sets one too, its GParamString reads
 * one back; an unset property reads as "" or 0), answers every command with success (result 0),
 * and prints each command with the properties set since the previous one, so a run shows what the
 * device was asked.
 */
public class ActiveXComponent {
    private final String progId;
    private final Map<String, Object> properties = new HashMap<>();
    private final Map<String, Object> setSinceCommand = new LinkedHashMap<>();

    public ActiveXComponent(String progId) {
        this.progId = progId;
    }

    public void setProperty(String name, String value) {
        set(name, value);
    }

    public void setProperty(String name, int value) {
        set(name, value);
    }

    public void setProperty(String name, boolean value) {
        set(name, value);
    }

    public Variant getProperty(String name) {
        return new Variant(properties.get(name));
    }

    public String getPropertyAsString(String name) {
        Object value = properties.get(name);
        return value == null ? "" : value.toString();
    }

    public Variant invoke(String name, Variant... args) {
        if (name.equals("SParam")) {
            set(args[0].getString(), args[1].getString());
            return new Variant(0);
        }
        if (name.equals("GParamString")) {
            return new Variant(getPropertyAsString(args[0].getString()));
        }
        List<String> argList = new ArrayList<>();
        for (Variant arg : args) {
            argList.add(arg.getString());
        }
        System.out.println(progId + ": " + name + (argList.isEmpty() ? "" : "(" + String.join(", ", argList) + ")")
                + (setSinceCommand.isEmpty() ? "" : " " + setSinceCommand));
        setSinceCommand.clear();
        return new Variant(0);
    }

    public void safeRelease() {
    }

    private void set(String name, Object value) {
        properties.put(name, value);
        setSinceCommand.put(name, value);
    }
}
