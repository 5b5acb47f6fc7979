package it.peldatra.meteogiuliacci.holder;

/**
 * Menu row: the text shown and the code of the section it opens.
 */
public class MenuItem extends Item {

    public final String name;
    public final int code;

    public MenuItem(String name, int code) {
        this.name = name;
        this.code = code;
    }
}
