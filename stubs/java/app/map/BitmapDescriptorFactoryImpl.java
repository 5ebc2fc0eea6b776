// Stand-in for the Maps SDK's bitmap-descriptor factory delegate: an image handle for a file name.
package app.map;

import android.os.RemoteException;

public class BitmapDescriptorFactoryImpl {
    public ImageHandle fromFile(String fileName) throws RemoteException {
        return new ImageHandle(fileName);
    }
}
