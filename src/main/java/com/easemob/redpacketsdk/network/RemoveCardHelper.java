/*
 * Interprets the reply to removing a card: only success or failure, as CompleteCardHelper does.
 */
package com.easemob.redpacketsdk.network;

public class RemoveCardHelper extends CompleteCardHelper {
}
