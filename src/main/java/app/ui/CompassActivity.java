/*
 * Tracks the device heading as an integer azimuth in degrees, from 0 to 359. registerSensors picks
 * a rotation-vector sensor when one exists, otherwise the accelerometer and magnetometer pair, and
 * otherwise shows a dialog whose button finishes the activity. onSensorChanged writes each reading
 * into the shared arrays and recomputes azimuth from whichever source has complete data. onPause
 * drops all listeners, and onResume re-registers only once sensorsRegistered is set, so
 * registerSensors must have succeeded once before a resume restores the sensors.
 */
package app.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;

public class CompassActivity extends BaseLocationActivity implements SensorEventListener {
	/**
	 * Set in onCreate; registerSensors and onPause both use it, so they must run after onCreate.
	 */
	public SensorManager sensorManager;
	/** values acquired from the accelerometer sensor */
	public final float[] accelerometerValues = new float[3];
	/** values acquired from the magnetic field sensor */
	public final float[] magnetometerValues = new float[3];
	/** rotation matrix calculated from the accelerometer and magnetometer sensor values */
	public final float[] rotationMatrix = new float[9];
	/** orientation angles obtained from the rotation matrix */
	public final float[] orientationValues = new float[3];
	/**
	 * compass azimuth
	 */
	public int azimuth;
	/**
	 * Set by the first accelerometer or magnetometer reading. The fused azimuth is computed only
	 * once both flags are true, because until then the other array still holds zeros.
	 */
	public boolean hasAccelerometer = false;
	public boolean hasMagnetometer = false;
	public boolean sensorsRegistered = false;
	
	@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
	}
	
	@Override public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}
	
	@Override public void onResume() {
		super.onResume();
		if (sensorsRegistered) registerSensors();
	}
	
	@Override public void onSensorChanged(SensorEvent event) {

		if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
			float[] values = SensorManager.getOrientation(rotationMatrix, orientationValues);
				// getOrientation gives the azimuth in radians from -π to π. Adding 360 degrees
				// before the int cast and the modulo maps it to 0..359: -90 becomes 270, and 179.6
				// becomes 539.6, then 539, then 179.
				azimuth = (int) (Math.toDegrees(values[0]) + 360) % 360;
		}
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(event.values, 0, accelerometerValues, 0,
					accelerometerValues.length);
      hasAccelerometer = true;
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, magnetometerValues, 0,
					magnetometerValues.length);
      hasMagnetometer = true;
		}
		
		// Runs after an event from either sensor, using the latest stored copy of the other
		// sensor's values.
		if (hasAccelerometer && hasMagnetometer) {
			SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues,
					magnetometerValues);
			float[] values = SensorManager.getOrientation(rotationMatrix, orientationValues);
				azimuth = (int) (Math.toDegrees(values[0]) + 360) % 360;
		}
	}

  /**
   * Registers at most one sensor source and sets sensorsRegistered on success. With neither source
   * available, it leaves the flag unchanged and shows the unsupported-device dialog.
   */
  public void registerSensors() {
    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    if (sensor != null) {
      sensorManager.registerListener(this, sensor,
          SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
      sensorsRegistered = true;
    } else {
      Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

      if (accelerometer != null && magnetometer != null) {
        // success! we have an accelerometer and a magnetometer

        // initialize listeners
        sensorManager.registerListener(this, accelerometer,
            SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer,
            SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
        sensorsRegistered = true;
      } else {
        // failed! we don't have both an accelerometer and a magnetometer
        androidx.appcompat.app.b_2.a_2 ab = new androidx.appcompat.app.b_2.a_2(this);
        AlertController.b_2 params = ab.a;
        params.f = "Your device doesn't support the Compass.";
        params.i = false;
        // The message text, the Close text and this finishing listener are set on the builder's
        // parameters before the dialog is shown.
        FinishOnClickListener closeListener = new FinishOnClickListener(this);
        params.g = "Close";
        params.h = closeListener;
        ab.a().show();
      }
    }
  }
}
