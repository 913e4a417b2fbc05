package com.nortatix.webapp.chart;

// This class implements a container for cache information.
public class Cache {

	protected static final char SEC = 's';  // Seconds.
	protected static final char MIN = 'm';  // Minutes.
	protected static final char HOUR = 'h'; // Hours.
	protected static final char DAY = 'd';  // Days.

	public static final int SEC_IN_MILLISEC = 1000;

	// The expiration date of a cached object.
	protected long expires;

	// Indicates whether the cached object is shared in the application scope.
	protected boolean shared;

	// The chart definition kept with the cache.
	protected ChartDef chartDef;

	// Constructs a <code>Cache</code> instance from the given cache tag.
	protected Cache( CacheTag cacheTag )
	{
		// Initialize cached time.
	    setExpires(cacheTag.timeout);

		// Initialize shared scope.
		if ( cacheTag.shared != null )
			shared = new Boolean(cacheTag.shared).booleanValue();
		else
			shared = false;
	}

	/**
	 * Set the expiration time.
	 */
	protected void setExpires(String timeout)
	{
		if (timeout != null) {
			expires = System.currentTimeMillis();

		    char lastChar = timeout.charAt(timeout.length()-1);

		    if ( Character.isLetter(lastChar) ) {
			    // Last character is a time unit.
				String valueString = timeout.substring(0, timeout.length()-1);
			    long value = new Integer(valueString).intValue();

			    // Calculate expiration date.
			    if ( lastChar == SEC )
				    expires += (value * SEC_IN_MILLISEC);
			    else
				    if ( lastChar == MIN )
					    expires += (value * SEC_IN_MILLISEC * 60);
				    else
					    if ( lastChar == HOUR )
						    expires += (value * SEC_IN_MILLISEC * 60 * 60);
				    else
					    if ( lastChar == DAY )
						    expires += (value * SEC_IN_MILLISEC * 60 * 60 * 24);
		    }
		    else {
			    // Last character is a digit, value is in seconds.
			    expires += ((long) new Integer(timeout).intValue() * SEC_IN_MILLISEC);
		    }
		}
		else {
			expires = 0;
		}
	}

	// Indicates whether the cached data has expired, and
	// therefore, should be re-created.
	//
	// @return Boolean value indicating whether data has expired.
	protected boolean isExpired()
	{
		if ( expires <= System.currentTimeMillis() )
			return true;
		else
			return false;
	}

	// Indicates scope of resulting object depending of shared variable.
	// @return Scope of object, session or application.
	protected int getScope()
	{
		if ( shared )
			return ChartDef.DEFAULT_RESULT_SCOPE + 1;
		else
			return ChartDef.DEFAULT_RESULT_SCOPE;
	}
}
