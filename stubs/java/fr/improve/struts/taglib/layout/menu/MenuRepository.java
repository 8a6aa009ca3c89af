/*
 * Stand-in for the Struts-Layout menu repository (the tag library is not served by Maven Central):
 * only the members the project's actions call, and the getter its views read.
 */
package fr.improve.struts.taglib.layout.menu;

import java.util.LinkedHashMap;
import java.util.Map;

/** The menus of a session, by name. */
public class MenuRepository {
    private final Map<String, MenuComponent> menus = new LinkedHashMap<>();

    public void addMenu(MenuComponent menu) {
        menus.put(menu.getName(), menu);
    }

    public MenuComponent getMenu(String name) {
        return menus.get(name);
    }
}
