package com.selvalix.android.flapps;

/**
 * An item of a ContextMenu. The type (its icon kind) is also its id until setId gives another one.
 * An item that has been given a checked state is checkable: choosing it toggles that state before
 * the app gets it.
 */
public class MenuItem {

    private final int type;
    private int id;
    private String text;
    private int action = -1;
    private int tag = 0;
    private boolean checkable = false;
    private boolean checked = false;
    private boolean disabled = false;
    private boolean hidden = false;

    public MenuItem(int type, String text) {
        this.type = type;
        this.id = type;
        this.text = text;
    }

    public int getType() { return type; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public int getAction() { return action; }

    public void setAction(int action) { this.action = action; }

    public int getTag() { return tag; }

    public void setTag(int tag) { this.tag = tag; }

    public boolean isCheckable() { return checkable; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) {
        this.checkable = true;
        this.checked = checked;
    }

    public boolean isDisabled() { return disabled; }

    public void setDisabled(boolean disabled) { this.disabled = disabled; }

    public boolean isHidden() { return hidden; }

    public void setHidden(boolean hidden) { this.hidden = hidden; }
}
