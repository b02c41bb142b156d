package com.alvemex.gcm;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the shared count of notifications posted and not yet opened; NotificationContent
 * decrements it each time it shows one.
 */
public class GcmIntentService
{
	public static AtomicInteger notificationCounter = new AtomicInteger(0);
}
