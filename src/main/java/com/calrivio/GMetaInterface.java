package com.calrivio;

/**
 * The game's table data, loaded with the stage's assets and released with them.
 */
public interface GMetaInterface {
    void load();

    void dispose();
}
