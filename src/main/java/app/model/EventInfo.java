/*
 * Holds one event's map configuration and loads its marker, route and relay data on demand from
 * CSV files named with filePrefix, looking first in the app's config files and then in the bundled
 * assets. Each load method fills its list on the first call, reuses it later, and narrows the
 * result with the RouteRange at the given group index. The filters list turns a checkbox selection
 * into an int bitmask and back, and loadAnnotations matches that bitmask against each annotation's
 * type. Route points, relay points and routeLength are not parceled and are rebuilt by loadRoute
 * and loadRelay, while subtitle comes back empty.
 */
package app.model;

import dk.jaldedex.common.R;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import dk.jaldedex.common.data.App;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.util.CsvReader;

public final class EventInfo implements Parcelable
{
	public ArrayList<RouteRange> groups;
	public ArrayList<Annotation2> annotations;
	public ArrayList<BitmaskEntry> filters;
	public ArrayList<LatLng> points;
	public ArrayList<MapPin> routePoints;
	public ArrayList<Annotation2> relayPoints;
	public MapArea area;
	public String title;
	public String subtitle;
	public String filePrefix;
	public int routeLength;
	public boolean showLabels;
	public boolean showRoute;


	public EventInfo()
	{
		this.points = new ArrayList<>();
		this.routePoints = new ArrayList<>();
		this.annotations = new ArrayList<>();
		this.relayPoints = new ArrayList<>();
		this.groups = new ArrayList<>();
		this.filters = new ArrayList<>();
		this.area = null;
		this.title = "";
		this.subtitle = "";
		this.filePrefix = "";
		this.routeLength = 0;
		this.showLabels = false;
		this.showRoute = false;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Lists are written in the same order createFromParcel reads them, and the two booleans
		// travel as one two-element array.
		dest.writeList(this.groups);
		dest.writeList(this.annotations);
		dest.writeList(this.filters);
		dest.writeList(this.points);
		dest.writeString(this.title);
		dest.writeString(this.filePrefix);
		dest.writeValue(this.area);

		boolean[] booleanValues = new boolean[] {this.showLabels, this.showRoute};
		dest.writeBooleanArray(booleanValues);
	}


	public static final Parcelable.Creator<EventInfo> CREATOR = new Parcelable.Creator<EventInfo>()
	{
		public EventInfo createFromParcel(Parcel in)
		{
			EventInfo info = new EventInfo();
			info.points = new ArrayList<>();
			info.routePoints = new ArrayList<>();
			info.annotations = new ArrayList<>();
			info.relayPoints = new ArrayList<>();
			info.groups = new ArrayList<>();
			info.filters = new ArrayList<>();
			info.area = null;
			info.title = "";
			info.subtitle = "";
			info.filePrefix = "";
			info.routeLength = 0;
			info.showLabels = false;
			info.showRoute = false;

			in.readList(info.groups, RouteRange.class.getClassLoader());
			in.readList(info.annotations, Annotation2.class.getClassLoader());
			in.readList(info.filters, BitmaskEntry.class.getClassLoader());
			in.readList(info.points, LatLng.class.getClassLoader());
			info.title = in.readString();
			info.filePrefix = in.readString();
			info.area = (MapArea) in.readValue(MapArea.class.getClassLoader());

			boolean[] booleanValues = new boolean[] {false, false};
			in.readBooleanArray(booleanValues);

			info.showLabels = booleanValues[0];
			info.showRoute = booleanValues[1];
			info.routePoints = new ArrayList<>();

			return info;
		}


		public EventInfo[] newArray(int size)
		{
			return new EventInfo[size];
		}
	};


	public String[] filterNames()
	{
		// The name and value arrays follow the filters list's index order, so position i in both
		// refers to the same entry and to selection[i] in the methods below.
		String[] names = new String[this.filters.size()];

		for(int i = 0; i < this.filters.size(); i ++)
			names[i] = this.filters.get(i).label;

		return names;
	}


	public int[] filterValues()
	{
		int[] names = new int[this.filters.size()];

		for(int i = 0; i < this.filters.size(); i ++)
			names[i] = this.filters.get(i).resolveValue(true);

		return names;
	}


	/**
	 * Finds the filter whose bit, 1 shifted by its flags value, equals the given flag and uses its
	 * resolveValue(false); for example, flags 5 matches 32. With no match it falls back to the
	 * fixed table in iconForFlag.
	 */
	public int resolveIcon(int flag)
	{
		for(final BitmaskEntry e : this.filters)
		{
			if((long) (1 << e.flags) == flag)
				return e.resolveValue(false);
		}

		return iconForFlag(flag, false);
	}


	public int flagsFromSelection(boolean[] selection)
	{
		// selection is read by index against filters, so it may be shorter than filters but not
		// longer. Selected entries OR their bitmask in and unselected ones clear theirs, so an
		// unselected entry later in the list removes bits it shares with an earlier selected one.
		// With masks 2, 4 and 8 and the selection true, false, true, the result is 10.
		int flags = 0;

		for(int i = 0; i < selection.length; i ++)
		{
			if(selection[i])
				flags |= this.filters.get(i).toBitmask();
			else
				flags &= ~this.filters.get(i).toBitmask();
		}

		return flags;
	}


	public boolean[] selectionFromFlags(int flags)
	{
		// This is the inverse of flagsFromSelection: an entry counts as selected when any of its
		// bits is set in flags.
		boolean[] selection = new boolean[this.filters.size()];

		for(int i = 0; i < this.filters.size(); i ++)
			selection[i] = (this.filters.get(i).toBitmask() & flags) > 0;

		return selection;
	}


	// Builds a key like "map_markers[1,4,7]" from the selected filters
	public String markerKeyFromSelection(boolean[] selection)
	{
		// With nothing selected the key is "map_markers[]"; the numbers are each filter's flags
		// value, not its bitmask.
		String key = "map_markers[";
		boolean isFirst = true;

		for(int i = 0; i < selection.length; i ++)
		{
			if(selection[i])
			{
				if(isFirst)
				{
					key = key.concat(String.format("%d", this.filters.get(i).flags));
					isFirst = false;
				}
				else
				{
					key = key.concat(String.format(",%d", this.filters.get(i).flags));
				}
			}
		}

		return key.concat("]");
	}


	// Drawable resource for a single marker flag
	public static int iconForFlag(int p, boolean large)
	{
		// Only single-bit values from 2 up to 536870912 have icons; 1, 8, 16 and any combined mask
		// return 0. Only the first four cases look at large.
		switch(p)
		{
			case 2:
				return large ? R.drawable.ic_marker_b1_large : R.drawable.ic_marker_b1;
			case 4:
				return large ? R.drawable.ic_marker_b2_large : R.drawable.ic_marker_b2;
			case 32:
				return large ? R.drawable.ic_marker_b5_large : R.drawable.ic_marker_b5;
			case 64:
				return large ? R.drawable.ic_marker_b6_large : R.drawable.ic_marker_b5;
			case 128:
				return R.drawable.ic_marker_b7;
			case 256:
				return R.drawable.ic_marker_b8;
			case 512:
				return R.drawable.ic_marker_b9;
			case 1024:
				return R.drawable.ic_marker_b10;
			case 2048:
				return R.drawable.ic_marker_b11;
			case 4096:
				return R.drawable.ic_marker_b12;
			case 8192:
				return R.drawable.ic_marker_b13;
			case 16384:
				return R.drawable.ic_marker_b14;
			case 32768:
				return R.drawable.ic_marker_b15;
			case 65536:
				return R.drawable.ic_marker_b16;
			case 131072:
				return R.drawable.ic_marker_b17;
			case 262144:
				return R.drawable.ic_marker_b18;
			case 524288:
				return R.drawable.ic_marker_b19;
			case 1048576:
				return R.drawable.ic_marker_b20;
			case 2097152:
				return R.drawable.ic_marker_b21;
			case 4194304:
				return R.drawable.ic_marker_b22;
			case 8388608:
				return R.drawable.ic_marker_b23;
			case 16777216:
				return R.drawable.ic_marker_b24;
			case 33554432:
				return R.drawable.ic_marker_b25;
			case 67108864:
				return R.drawable.ic_marker_b26;
			case 134217728:
				return R.drawable.ic_marker_b27;
			case 268435456:
				return R.drawable.ic_marker_b28;
			case 536870912:
				return R.drawable.ic_marker_b29;
			default:
				return 0;
		}
	}


	/**
	 * Makes a type-32 runner annotation for each participant whose fieldB equals the event name
	 * and whose lap equals the given one. The lap is found by findLapByTime from the participant's
	 * distance, or from 0 when the result state is 4. A null lap or null data yields an empty
	 * list.
	 */
	public static ArrayList collectEntries(Event3 event, Lap lap, RaceTracker data)
	{
		ArrayList annotations = new ArrayList();

		if(data != null)
		{
			for(Participant entry : data.entries)
			{
				if(entry.fieldB.equals(event.name) && lap != null && lap.equals(event.findLapByTime(entry.result.getState() == 4 ? 0 : entry.result.getDistance())))
				{
					WorkoutSummary result = entry.result;
					LatLng latlon = result.settings.position;
					Annotation2 runner = new Annotation2();

					try
					{
						runner.type = 32;
						runner.order = result.getDistanceMeters();
						runner.code = entry.getBib();
						runner.status = 0;
						runner.location = latlon;
						runner.name = entry.getFullName();

						if(entry.result.getState() == 3)
							runner.description = App.getStringResource(R.string.distance_text) + ": " + entry.result.getDistanceString(true);
						else
							runner.description = App.getStringResource(R.string.distance_text) + ": " + entry.result.getDistanceText(true);
					}
					catch(NumberFormatException ex)
					{
						// A failed number parse still adds the runner with the fields set before
						// the failure.
						ex.printStackTrace();
					}

					annotations.add(runner);
				}
			}
		}

		return annotations;
	}


	public ArrayList loadAnnotations(int filter, int groupIndex)
	{
		// annotations.csv is loaded only while the list is empty, so a file with no usable rows is
		// opened again on every call.
		if(this.annotations.size() == 0)
		{
			try
			{
				String name = this.filePrefix + "annotations.csv";
				InputStream inputStream = AppConfig.openConfigFile(App.instance, name);

				if(inputStream == null)
					inputStream = App.instance.getAssets().open(name);

				CsvReader reader = new CsvReader(new InputStreamReader(inputStream));
				String[] values;

				try
				{
					while((values = reader.readFields()) != null)
					{
						// Reading stops at the first row under 8 fields rather than skipping it.
						// Rows of 8 to 11 fields become annotations with type 0, which no filter
						// matches.
						if(values.length < 8)
							break;
						else
							this.annotations.add(new Annotation2(values));
					}
				}
				finally
				{
					inputStream.close();
				}
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}

		int minOrder = 0;
		int maxOrder = Integer.MAX_VALUE;
		int maxStatus = Integer.MAX_VALUE;

		// A group index past the end means no limits, while a negative index is not checked and
		// fails in get. The group's interval doubles as the status mask.
		if(groupIndex < this.groups.size())
		{
			RouteRange group = this.groups.get(groupIndex);
			minOrder = group.start;
			maxOrder = group.end;
			maxStatus = group.interval;
		}

		ArrayList selectedAnnotations = new ArrayList();

		for(int i = 0; i < this.annotations.size(); i ++)
		{
			Annotation2 a = this.annotations.get(i);
			// type and filter must share a bit. Status 0 entries are kept when order lies in the
			// group's inclusive range. Positive-status entries ignore order and are kept when
			// status shares a bit with the interval mask, as status 6 does with interval 4.
			// Negative-status entries are never kept.
			boolean match = (a.type & filter) > 0;

			if(match && a.status == Annotation2.ALWAYS_DISPLAY)
			{
				if(a.order >= minOrder && a.order <= maxOrder)
				{
					if(App.getBooleanResource(R.bool.distance_text))
					{
						selectedAnnotations.add(a);
					}
					else
					{
						// When the distance_text flag is off and filter includes bit 4, type-2
						// entries are dropped if their order is a positive multiple of 5000 or one
						// of 21097, 42195 or 1609.
						if(a.type == 2)
						{
							if((filter & 4) > 0)
							{
								if((a.order > 0 && a.order % 5000 == 0) || a.order == 21097 || a.order == 42195 || a.order == 1609)
									continue;
							}
						}

						selectedAnnotations.add(a);
					}
				}
			}
			else if(match)
			{
				if(a.status > 0)
				{
					if((a.status & maxStatus) > 0)
						selectedAnnotations.add(a);
				}
			}
		}

		return selectedAnnotations;
	}


	public ArrayList loadRoute(int groupIndex)
	{
		// This follows the same lazy pattern as loadAnnotations, except that a missing asset is
		// ignored and leaves the list empty. Reading stops at the first row under 4 fields.
		if(this.routePoints.size() == 0)
		{
			try
			{
				String name = this.filePrefix + "route.csv";
				InputStream inputStream = AppConfig.openConfigFile(App.instance, name);

				if(inputStream == null)
				{
					try
					{
						inputStream = App.instance.getAssets().open(name);
					}
					catch(FileNotFoundException ignored)
					{
					}
				}

				if(inputStream != null)
				{
					CsvReader reader = new CsvReader(new InputStreamReader(inputStream));
					String[] values;
					double north = 0.0;
					double east = 0.0;
					double south = 0.0;
					double west = 0.0;
					boolean isFirst = true;

					try
					{
						while((values = reader.readFields()) != null)
						{
							if(values.length < 4)
								break;

							MapPin location = new MapPin(values);
							this.routePoints.add(location);

							// The first pin seeds all four bounds; later pins only widen them.
							if(isFirst)
							{
								north = location.position.latitude;
								east = location.position.longitude;
								south = north;
								west = east;
								isFirst = false;
							}
							else
							{
								if(location.position.latitude > north)
									north = location.position.latitude;

								if(location.position.longitude > east)
									east = location.position.longitude;

								if(location.position.latitude < south)
									south = location.position.latitude;

								if(location.position.longitude < west)
									west = location.position.longitude;
							}
						}
					}
					finally
					{
						inputStream.close();
					}

					// The bounding box of the route is built but not kept
					new LatLng(north, east);
					new LatLng(south, west);

					// routeLength takes the last row's pinId, and the range filter below stops at
					// the first pinId above maxOrder, so both treat the file as sorted by pinId.
					if(this.routePoints.size() > 0)
						this.routeLength = this.routePoints.get(this.routePoints.size() - 1).pinId;
				}
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}

		int minOrder = 0;
		int maxOrder = Integer.MAX_VALUE;

		if(groupIndex < this.groups.size())
		{
			RouteRange group = this.groups.get(groupIndex);
			minOrder = group.start;
			maxOrder = group.end;
		}

		// A range starting at 0 that reaches routeLength returns the cached list itself, not a
		// copy, so a caller's changes alter the cache. Otherwise a group such as 5000 to 10000
		// keeps only pins whose pinId lies in that inclusive range.
		if(minOrder == 0 && maxOrder >= this.routeLength)
			return this.routePoints;

		ArrayList points = new ArrayList();

		if(this.routePoints.size() > 0)
		{
			for(int i = 0; i < this.routePoints.size(); i ++)
			{
				MapPin point = this.routePoints.get(i);

				if(point.pinId > maxOrder)
				{
					break;
				}
				else if(point.pinId >= minOrder)
				{
					points.add(point);
				}
			}
		}

		return points;
	}


	public ArrayList loadRelay()
	{
		// Relay rows must have exactly 3 fields and use the three-field Annotation2 constructor,
		// and the first row of any other length ends reading. The cached list itself is returned.
		if(this.relayPoints.size() == 0)
		{
			try
			{
				String name = this.filePrefix + "stafet.csv";
				InputStream inputStream = AppConfig.openConfigFile(App.instance, name);

				if(inputStream == null)
					inputStream = App.instance.getAssets().open(name);

				CsvReader reader = new CsvReader(new InputStreamReader(inputStream));
				String[] values;

				try
				{
					while((values = reader.readFields()) != null)
					{
						if(values.length != 3)
							break;
						else
							this.relayPoints.add(new Annotation2(values));
					}
				}
				finally
				{
					inputStream.close();
				}
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}

		return this.relayPoints;
	}
}
