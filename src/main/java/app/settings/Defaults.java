/*
 * Holds one shared static instance, created with the argument 15 when the class is first
 * initialised.
 */
package app.settings;

import C1.b_2;

public abstract class Defaults {
    public static final b_2 values = new b_2(15);
}
