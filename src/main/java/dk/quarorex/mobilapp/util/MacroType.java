/*
 * Macro kinds; parseReply compares the AppSession status with STATUS_MACRO.
 */
package dk.quarorex.mobilapp.util;

public enum MacroType {
  STATUS_MACRO, SINGLE_MACRO, MR_MACRO, MULTI_MACRO;
}
