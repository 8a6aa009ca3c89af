/*
 * Stand-in for the Struts-Layout menu component (the tag library is not served by Maven Central):
 * only the members the project's actions call, and the getters its views read.
 */
package fr.improve.struts.taglib.layout.menu;

import java.util.ArrayList;
import java.util.List;

/** A node of a menu tree: a name, a title, a link and its children. */
public class MenuComponent {
    private String name;
    private String title;
    private String location;
    private final List<MenuComponent> components = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    /** The views draw every node in full, so no open or closed state is kept. */
    public void closeAll() {
    }

    public void addMenuComponent(MenuComponent component) {
        components.add(component);
    }

    public List<MenuComponent> getMenuComponents() {
        return components;
    }
}
