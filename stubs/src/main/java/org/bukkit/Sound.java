// Paper API stand-in (stubs/): the sounds the plug-in plays; the stand-in has no audio.
package org.bukkit;

public enum Sound {
    BLOCK_FIRE_EXTINGUISH, UI_BUTTON_CLICK, ENTITY_ITEM_BREAK
}
