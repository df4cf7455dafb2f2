/*
 * Each blend mode keeps an OpenGL source and destination factor, scaling the incoming colour and
 * the framebuffer colour before they are added.
 */
package com.calrivio;

import com.badlogic.gdx.graphics.GL20;

/**
 * Blend factors of a node, as package data names them.
 */
public enum BlendMode {
    Normal(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
    /**
     * None writes the source colour as it is, ignoring alpha and what was already drawn.
     */
    None(GL20.GL_ONE, GL20.GL_ZERO),
    Add(GL20.GL_SRC_ALPHA, GL20.GL_ONE),
    Multiply(GL20.GL_DST_COLOR, GL20.GL_ONE_MINUS_SRC_ALPHA),
    Screen(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_COLOR);

    public final int source;
    public final int dest;

    BlendMode(int source, int dest) {
        this.source = source;
        this.dest = dest;
    }
}
