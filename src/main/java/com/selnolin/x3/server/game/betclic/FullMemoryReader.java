/*
 * Declares an empty public class, with no fields, constructors or methods.
 */
package com.selnolin.x3.server.game.betclic;

public class FullMemoryReader {

}
