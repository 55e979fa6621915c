/*
 * Five status values, WAIT through ANOTHERFAILED, with no behavior attached.
 */
package miroTo;

public enum Connected_Status{
	WAIT,SUCCESS,FAILED,ERROR,ANOTHERFAILED;
}
