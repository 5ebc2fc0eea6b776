/*
 * Holds tuning numbers and display switches, with numeric defaults set in code and switch defaults
 * read from boolean resources. String setters parse values that arrive as text, and getTimeout
 * picks one of the intervals. The object travels through a Parcel whose write and read orders
 * match field by field.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import app.util.ConfigStore;

public final class Settings implements Parcelable {

	public final static Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
		public final Settings createFromParcel(final Parcel in) { return new Settings(in); }
		public final Settings[] newArray(final int size) { return new Settings[size]; }
	};

	public int limit = 0;
	public int minAge = 0;
	public int offset = 0;
	/**
	 * refreshDelay, timeout, sleepMs, ackMs, pollMs and cacheMs are in milliseconds; for example,
	 * timeout defaults to 50000 ms, which is 50 seconds.
	 */
	public int refreshDelay = 1000;
	public int timeout = 1000 * 50;
	public int sleepMs = 1000 * 20;
	public int ackMs = 1000;
	public int pollMs = 1000 * 50;
	public int cacheMs = 1000 * 20;
	public int retryLimit = 25;
	public int pageCount = 1000;
	public int batchSize = 100;
	public int priority = 500;
        
	public int maxLaps = 3;
        public int minLaps = 0;        
	public int mode = 0;

	public boolean showHeader = App.getBooleanResource(R.bool.settings_show_header);
	public boolean showRanking = App.getBooleanResource(R.bool.settings_show_ranking);
	public boolean showAds = App.getBooleanResource(R.bool.settings_show_ads);
	public boolean showCountdown = App.getBooleanResource(R.bool.settings_show_countdown);
	public boolean showMap = App.getBooleanResource(R.bool.settings_show_map);
	public boolean showNotes = App.getBooleanResource(R.bool.settings_show_notes);
	public boolean showTimes = App.getBooleanResource(R.bool.settings_show_times);
	public boolean autoStart = App.getBooleanResource(R.bool.settings_auto_search_idle);
	public boolean autoStop = App.getBooleanResource(R.bool.settings_auto_search_live);
	/**
	 * fastMode and maxItems are not parcelled, so an object read back has false and 40 here.
	 */
	public boolean fastMode = false;
	public int maxItems = 40;

	public static String buildBaseUrl() {
		// Appends two query parameters, each starting with &, to the configured base URL.
		return ConfigStore.getString("UL_BASE_URL") + "&apiuser=" + ConfigStore.getString("UL_APU") + "&apikey=" + ConfigStore.getValue("UL_APK");
	}
        
        /**
         * Each numeric setter leaves its field unchanged when the text is not an integer; this
         * includes null, since parseInt rejects it with NumberFormatException.
         */
        public final void setLimit(String string) {
            try {
                limit = Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }
        public final void setOffset(String string) {
            try {
                offset = Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }        
        
        /**
         * Takes seconds and stores milliseconds, so "30" becomes 30000. Inputs above 2147483
         * seconds overflow int and wrap to a negative number, and the same holds for the other
         * seconds setters below.
         */
        public final void setRefreshDelay(String string) {
            try {
                refreshDelay = 1000 * Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }
        
        public final void setTimeout(String string) {
            try {
                timeout = 1000 * Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }        
        
        public final void setRetryLimit(String string) {
            try {
                retryLimit = Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }        
        
        public final void setMinAge(String string) {
            try {
                minAge = Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }
       

        public final void setPageCount(String string) {
            try {
                pageCount = Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }         
        
        public final void setBatchSize(String string) {
            try {
                batchSize = Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }
        
        /**
         * Stores the parsed value in minLaps and leaves priority unchanged.
         */
        public final void setPriority(String string) {
            try {
                minLaps = Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }
        
        /**
         * Stores the parsed value in mode and leaves maxLaps unchanged.
         */
        public final void setMaxLaps(String string) {
            try {
                mode = Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }
        
        public final void setPollMs(String string) {
            try {
                pollMs = 1000 * Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }  

        public final void setCacheMs(String string) {
            try {
                cacheMs = 1000 * Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }  

        public final void setSleepMs(String string) {
            try {
                sleepMs = 1000 * Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }  
        
        public final void setAckMs(String string) {
            try {
                ackMs = 1000 * Integer.parseInt( string );
            } catch (NumberFormatException ex) {
                
            }
        }          
        
	/**
	 * Switch setters compare the text with "Yes", ignoring case, and any other text turns the
	 * switch off. A null argument throws, because the comparison is called on it.
	 */
	public final void setShowHeader(final String string) {
		if (string.equalsIgnoreCase("Yes")) {
			showHeader = true;
		} else {
			showHeader = false;
		}
	}

	/**
	 * "Yes" turns on autoStart only and leaves autoStop as it was, "On" turns on both, and
	 * anything else turns both off.
	 */
	public final void setAutoStart(final String string) {
		if (string.equalsIgnoreCase("Yes")) {
			autoStart = true;
		} else if (string.equalsIgnoreCase("On")) {
			autoStart = true;
			autoStop = true;
		} else {
			autoStart = false;
			autoStop = false;
		}
	}

	public final void setAutoStop(final String string) {
		if (string.equalsIgnoreCase("Yes")) {
			autoStop = true;
		} else {
			autoStop = false;
		}
	}

	public final void setShowTimes(final String string) {
		if (string.equalsIgnoreCase("Yes")) {
			showTimes = true;
		} else {
			showTimes = false;
		}
	}

	public final void setShowMap(final String string) {
		if (string.equalsIgnoreCase("Yes")) {
			showMap = true;
		} else {
			showMap = false;
		}
	}

	public final void setShowCountdown(final String string) {
		if (string.equalsIgnoreCase("Yes")) {
			showCountdown = true;
		} else {
			showCountdown = false;
		}
	}

	public final void setShowNotes(final String string) {
		if (string.equalsIgnoreCase("Yes")) {
			showNotes = true;
		} else {
			showNotes = false;
		}
	}

	/**
	 * Sets showRanking.
	 */
	public final void setShowSplitsFlag(final String string) {
		if (string.equalsIgnoreCase("Yes")) {
			showRanking = true;
		} else {
			showRanking = false;
		}
	}

	/**
	 * Sets showAds and leaves showRanking unchanged.
	 */
	public final void setShowRanking(final String string) {
		if (string.equalsIgnoreCase("Yes")) {
			showAds = true;
		} else {
			showAds = false;
		}
	}
        

	/**
	 * Returns one day in milliseconds, 86400000, when asked for it. Otherwise it returns cacheMs
	 * (20000 by default) in fast mode, else pollMs (50000 by default).
	 */
	public final int getTimeout(final boolean oneDayTimeout) {
		int result = pollMs;
		if (oneDayTimeout) {
			result = 1000 * 60 * 60 * 24;
		} else if (fastMode) {
			result = cacheMs;
		}
		return result;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int arg1) {
		dest.writeInt(limit);
		dest.writeInt(offset);
                dest.writeInt(minAge);
		dest.writeInt(refreshDelay);
                dest.writeInt(timeout);
                dest.writeInt(sleepMs);
                dest.writeInt(ackMs);
		dest.writeInt(pollMs);
		dest.writeInt(cacheMs);
                
		dest.writeInt(retryLimit);
                        
		dest.writeInt(pageCount);
		dest.writeInt(batchSize);
		dest.writeInt(priority);
		dest.writeInt(maxLaps);
		dest.writeInt(minLaps);
		dest.writeInt(mode);
		// Packs the nine switches in a fixed index order, which the reading constructor unpacks by
		// position.
		dest.writeBooleanArray(new boolean[] { showHeader, showRanking, showAds, showCountdown, showMap, showNotes, showTimes, autoStart, autoStop });
	}

	public Settings() {
		// NOTE: Empty constructor for parcelable
	}

	private Settings(final Parcel src) {
		// this() runs the field initializers, including the resource reads, before the parcel
		// values overwrite them.
		this();
		limit = src.readInt();
		offset = src.readInt();
                minAge = src.readInt();
		refreshDelay = src.readInt();
		timeout = src.readInt();
                sleepMs = src.readInt();
		ackMs = src.readInt();
                pollMs = src.readInt();
                cacheMs = src.readInt();

                
		retryLimit = src.readInt();
                         
		pageCount = src.readInt();
		batchSize = src.readInt();
		priority = src.readInt();
		maxLaps = src.readInt();
		minLaps = src.readInt();
		mode = src.readInt();
		// The array must have exactly nine slots, since readBooleanArray checks its length against
		// the stored length.
		final boolean[] flags = {false, false, false, false, false, false, false, false, false };
		src.readBooleanArray(flags);
		showHeader = flags[0];
		showRanking = flags[1];
		showAds = flags[2];
		showCountdown = flags[3];
		showMap = flags[4];
		showNotes = flags[5];
		showTimes = flags[6];
		autoStart = flags[7];
		autoStop = flags[8];
	}

}
