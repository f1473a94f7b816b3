package com.talleza.player.events;

/**
 * Has no fields or methods, so an instance carries nothing except its type.
 */
public class WiseListRefresh {
}
