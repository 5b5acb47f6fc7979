/*
 * Moves a MeteoEsteso through an Android Parcel. writeToParcel and CREATOR both go through the
 * static write and read methods, and each call shares an IdentityCollection. The first time an
 * object is seen it is written in full under a new id. Any later sighting writes only that id, so
 * read returns the instance it already built instead of a copy. read must consume values in
 * exactly the order that write produced them.
 */
package it.peldatra.meteogiuliacci.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper: writes and reads every MeteoEsteso field in one fixed order (data,
 * temperaturaMax, temperaturaMin, icona), the same in write and read.
 */
public class MeteoEsteso$$Parcelable implements Parcelable, ParcelWrapper<it.peldatra.meteogiuliacci.retrofit.MeteoEsteso> {

/**
 * Android calls createFromParcel to rebuild the wrapper; every call starts with a fresh
 * IdentityCollection, so ids resolve only within that one read.
 */
public static final Parcelable.Creator<MeteoEsteso$$Parcelable> CREATOR = new Parcelable.Creator<MeteoEsteso$$Parcelable>() {
    @Override
    public MeteoEsteso$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
        return new MeteoEsteso$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public MeteoEsteso$$Parcelable[] newArray(int size) {
        return new MeteoEsteso$$Parcelable[size];
    }
};
/**
 * The wrapped object, handed to write and returned by getParcel.
 */
private it.peldatra.meteogiuliacci.retrofit.MeteoEsteso meteoEsteso$$0;

public MeteoEsteso$$Parcelable(it.peldatra.meteogiuliacci.retrofit.MeteoEsteso meteoEsteso$$2) {
    meteoEsteso$$0 = meteoEsteso$$2;
}

@Override
public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    write(meteoEsteso$$0, parcel$$0, flags, new IdentityCollection());
}

public static void write(it.peldatra.meteogiuliacci.retrofit.MeteoEsteso meteoEsteso$$1, android.os.Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // getKey gives -1 for an object not yet written with this IdentityCollection; any other value
    // means only its id is written, and read maps it back to the same instance.
    int identity$$0 = identityMap$$0.getKey(meteoEsteso$$1);
    if (identity$$0 != -1) {
        parcel$$1.writeInt(identity$$0);
        return;
    }
    // put registers the object and returns its new id, which is written ahead of the fields so
    // read can look it up.
    parcel$$1.writeInt(identityMap$$0.put(meteoEsteso$$1));
    parcel$$1.writeString(meteoEsteso$$1.data);
    // Each Double is a -1 marker for null, or 1 followed by the value.
    if (meteoEsteso$$1.temperaturaMax == null) {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoEsteso$$1.temperaturaMax);
    }
    if (meteoEsteso$$1.temperaturaMin == null) {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoEsteso$$1.temperaturaMin);
    }
    parcel$$1.writeString(meteoEsteso$$1.icona);
}

@Override
public int describeContents() {
    return 0;
}

@Override
public it.peldatra.meteogiuliacci.retrofit.MeteoEsteso getParcel() {
    return meteoEsteso$$0;
}

public static it.peldatra.meteogiuliacci.retrofit.MeteoEsteso read(android.os.Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    // An id already in the map was met earlier in this parcel; if it is only reserved, the object
    // is still being built, so read throws rather than return a half-filled instance.
    if (identityMap$$1.containsKey(identity$$1)) {
        if (identityMap$$1.isReserved(identity$$1)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        return (it.peldatra.meteogiuliacci.retrofit.MeteoEsteso) identityMap$$1.get(identity$$1);
    }
    // The new object is put under the reservation before its fields are read, so a nested
    // reference to it would be found while reading goes on.
    int reservation$$0 = identityMap$$1.reserve();
    it.peldatra.meteogiuliacci.retrofit.MeteoEsteso meteoEsteso$$3 = new it.peldatra.meteogiuliacci.retrofit.MeteoEsteso();
    identityMap$$1.put(reservation$$0, meteoEsteso$$3);
    meteoEsteso$$3.data = parcel$$2.readString();
    int int$$1 = parcel$$2.readInt();
    Double double$$1;
    // Example: a null temperaturaMax was written as -1, so int$$1 < 0 and no double is read; a
    // value written as 1 then 23.5 makes the next readDouble return 23.5.
    if (int$$1 < 0) {
        double$$1 = null;
    } else  {
        double$$1 = parcel$$2.readDouble();
    }
    meteoEsteso$$3.temperaturaMax = double$$1;
    int int$$2 = parcel$$2.readInt();
    Double double$$2;
    if (int$$2 < 0) {
        double$$2 = null;
    } else  {
        double$$2 = parcel$$2.readDouble();
    }
    meteoEsteso$$3.temperaturaMin = double$$2;
    meteoEsteso$$3.icona = parcel$$2.readString();
    it.peldatra.meteogiuliacci.retrofit.MeteoEsteso meteoEsteso$$2 = meteoEsteso$$3;
    // Also stored under the id read from the parcel, so a later id-only entry from write resolves
    // to this instance.
    identityMap$$1.put(identity$$1, meteoEsteso$$2);
    return meteoEsteso$$2;
}

}
