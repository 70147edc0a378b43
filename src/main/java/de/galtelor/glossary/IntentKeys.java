/*
 * Holds two string keys naming intent extras for broadcast actions.
 */
package de.galtelor.glossary;

public class IntentKeys
{
    public static String broadcastActionKey = "INTENT_BROADCAST_ACTION";
    public static String contentBroadcastActionKey = "INTENT_CONTENT_BROADCAST_ACTION";

}
