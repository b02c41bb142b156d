/*
 * Carries no fields, so its type alone is the signal.
 */
package com.alvemex.events;

public class LocaleChangedEvent
{
	public LocaleChangedEvent()
	{
		
	}
}
