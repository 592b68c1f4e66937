/*
 * Declares no members of its own, so it behaves exactly like TableContent.
 */
package com.selnolin.x3.common.poker;

public class GameSession extends TableContent {

}
