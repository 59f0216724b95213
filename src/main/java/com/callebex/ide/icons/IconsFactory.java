package com.callebex.ide.icons;

/** JIDE's IconsFactory (getImageIcon(Class, String) is inherited). */
public class IconsFactory extends com.jidesoft.icons.IconsFactory {
}
