/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package sk.obdevik.pad.events;

public class ReportSendingFinished {
}
