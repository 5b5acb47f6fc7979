/*
 * Wraps a MeteoBase so Android can pass it through a Parcel: writeToParcel hands the wrapped
 * object to the static write, and CREATOR rebuilds one through the static read. Each top-level
 * call starts a fresh IdentityCollection, which maps each instance to an integer key within that
 * single parcel pass. write emits that key first, then every field in a fixed order, and read must
 * consume exactly the same sequence. Nullable Double fields carry an int marker before the value,
 * while Strings go through writeString/readString directly.
 */
package it.peldatra.meteogiuliacci.retrofit;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MeteoBase$$Parcelable implements Parcelable, ParcelWrapper<it.peldatra.meteogiuliacci.retrofit.MeteoBase> {

/**
 * Android looks up this static CREATOR field to rebuild instances; createFromParcel gives read its
 * own empty IdentityCollection, so keys from any other parcel pass never leak into this one.
 */
public static final Parcelable.Creator<MeteoBase$$Parcelable> CREATOR = new Parcelable.Creator<MeteoBase$$Parcelable>() {
    @Override
    public MeteoBase$$Parcelable createFromParcel(android.os.Parcel parcel$$3) {
        return new MeteoBase$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public MeteoBase$$Parcelable[] newArray(int size) {
        return new MeteoBase$$Parcelable[size];
    }
};
/**
 * The wrapped model instance, returned unchanged by getParcel and serialized by writeToParcel.
 */
private it.peldatra.meteogiuliacci.retrofit.MeteoBase meteoBase$$0;

public MeteoBase$$Parcelable(it.peldatra.meteogiuliacci.retrofit.MeteoBase meteoBase$$2) {
    meteoBase$$0 = meteoBase$$2;
}

@Override
public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
    write(meteoBase$$0, parcel$$0, flags, new IdentityCollection());
}

/**
 * Fields must be written here in the same order read consumes them; adding a field means inserting
 * it at the same position in both methods or every later field is misread.
 */
public static void write(it.peldatra.meteogiuliacci.retrofit.MeteoBase meteoBase$$1, android.os.Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // getKey returning something other than -1 means this instance was already written in the
    // current pass, so only its key goes out and the reader resolves it from its own map instead
    // of reading fields again.
    int identity$$0 = identityMap$$0.getKey(meteoBase$$1);
    if (identity$$0 != -1) {
        parcel$$1.writeInt(identity$$0);
        return;
    }
    // put assigns a new key to an instance not yet seen; that key is written before the fields so
    // read can register the object under it.
    parcel$$1.writeInt(identityMap$$0.put(meteoBase$$1));
    // Each nullable Double is written as -1 alone for null, or 1 followed by the double; for
    // example temperaturaPercepita = 21.5 writes the int 1 then 21.5, while null writes only -1,
    // so no double follows.
    if (meteoBase$$1.temperaturaPercepita == null) {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoBase$$1.temperaturaPercepita);
    }
    // Strings need no marker because Parcel.writeString accepts null and readString gives it back
    // as null.
    parcel$$1.writeString(meteoBase$$1.data);
    if (meteoBase$$1.altitudine == null)  {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoBase$$1.altitudine);
    }
    parcel$$1.writeString(meteoBase$$1.visibilita);
    parcel$$1.writeString(meteoBase$$1.oraTramonto);
    parcel$$1.writeString(meteoBase$$1.ventoDirezione);
    if (meteoBase$$1.indiceUV == null)  {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoBase$$1.indiceUV);
    }
    if (meteoBase$$1.probabilitaPioggia == null) {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoBase$$1.probabilitaPioggia);
    }
    if (meteoBase$$1.pressione == null)  {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoBase$$1.pressione);
    }
    if (meteoBase$$1.zeroTermico == null) {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoBase$$1.zeroTermico);
    }
    if (meteoBase$$1.ventoVelocitaMax == null)  {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoBase$$1.ventoVelocitaMax);
    }
    if (meteoBase$$1.umidita == null) {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoBase$$1.umidita);
    }
    parcel$$1.writeString(meteoBase$$1.chiaveSfondo);
    parcel$$1.writeString(meteoBase$$1.tipoPrecipitazioni);
    parcel$$1.writeString(meteoBase$$1.precipitazioniUnita);
    if (meteoBase$$1.precipitazioni == null) {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoBase$$1.precipitazioni);
    }
    parcel$$1.writeString(meteoBase$$1.previsione);
    parcel$$1.writeString(meteoBase$$1.oraAlba);
    if (meteoBase$$1.temperatura == null) {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoBase$$1.temperatura);
    }
    parcel$$1.writeString(meteoBase$$1.icona);
    parcel$$1.writeString(meteoBase$$1.ventoIntesita);
    if (meteoBase$$1.cAPE == null) {
        parcel$$1.writeInt(-1);
    } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(meteoBase$$1.cAPE);
    }
    parcel$$1.writeString(meteoBase$$1.probabilitaPioggiaColore);
    parcel$$1.writeString(meteoBase$$1.chiaveVideo);
}

/**
 * Returns 0 because the written data contains no file descriptors.
 */
@Override
public int describeContents() {
    return 0;
}

@Override
public it.peldatra.meteogiuliacci.retrofit.MeteoBase getParcel() {
    return meteoBase$$0;
}

/**
 * read mirrors write step by step: the identity key, then each marker/value pair or String in the
 * same order, filling a fresh MeteoBase.
 */
public static it.peldatra.meteogiuliacci.retrofit.MeteoBase read(android.os.Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    // A key already in the map is either a finished instance, returned as the shared object, or a
    // reserved slot still being built, which means the parcel refers back into an object under
    // construction, and that is rejected with an exception.
    if (identityMap$$1.containsKey(identity$$1)) {
        if (identityMap$$1.isReserved(identity$$1)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        return (it.peldatra.meteogiuliacci.retrofit.MeteoBase) identityMap$$1.get(identity$$1);
    }
    // A slot is reserved and the empty instance stored under it before any field is read, so the
    // map already knows about the object while its fields are being filled.
    int reservation$$0 = identityMap$$1.reserve();
    it.peldatra.meteogiuliacci.retrofit.MeteoBase meteoBase$$3 = new it.peldatra.meteogiuliacci.retrofit.MeteoBase();
    identityMap$$1.put(reservation$$0, meteoBase$$3);
    int int$$1 = parcel$$2.readInt();
    Double double$$1;
    // Any negative marker means null; write only ever emits -1 or 1, so 1 is always followed by a
    // double.
    if (int$$1 < 0) {
        double$$1 = null;
    } else  {
        double$$1 = parcel$$2.readDouble();
    }
    meteoBase$$3.temperaturaPercepita = double$$1;
    meteoBase$$3.data = parcel$$2.readString();
    int int$$2 = parcel$$2.readInt();
    Double double$$2;
    if (int$$2 < 0) {
        double$$2 = null;
    } else  {
        double$$2 = parcel$$2.readDouble();
    }
    meteoBase$$3.altitudine = double$$2;
    meteoBase$$3.visibilita = parcel$$2.readString();
    meteoBase$$3.oraTramonto = parcel$$2.readString();
    meteoBase$$3.ventoDirezione = parcel$$2.readString();
    int int$$3 = parcel$$2.readInt();
    Double double$$3;
    if (int$$3 < 0) {
        double$$3 = null;
    } else  {
        double$$3 = parcel$$2.readDouble();
    }
    meteoBase$$3.indiceUV = double$$3;
    int int$$4 = parcel$$2.readInt();
    Double double$$4;
    if (int$$4 < 0) {
        double$$4 = null;
    } else  {
        double$$4 = parcel$$2.readDouble();
    }
    meteoBase$$3.probabilitaPioggia = double$$4;
    int int$$5 = parcel$$2.readInt();
    Double double$$5;
    if (int$$5 < 0) {
        double$$5 = null;
    } else  {
        double$$5 = parcel$$2.readDouble();
    }
    meteoBase$$3.pressione = double$$5;
    int int$$6 = parcel$$2.readInt();
    Double double$$6;
    if (int$$6 < 0) {
        double$$6 = null;
    } else  {
        double$$6 = parcel$$2.readDouble();
    }
    meteoBase$$3.zeroTermico = double$$6;
    int int$$7 = parcel$$2.readInt();
    Double double$$7;
    if (int$$7 < 0) {
        double$$7 = null;
    } else  {
        double$$7 = parcel$$2.readDouble();
    }
    meteoBase$$3.ventoVelocitaMax = double$$7;
    int int$$8 = parcel$$2.readInt();
    Double double$$8;
    if (int$$8 < 0) {
        double$$8 = null;
    } else  {
        double$$8 = parcel$$2.readDouble();
    }
    meteoBase$$3.umidita = double$$8;
    meteoBase$$3.chiaveSfondo = parcel$$2.readString();
    meteoBase$$3.tipoPrecipitazioni = parcel$$2.readString();
    meteoBase$$3.precipitazioniUnita = parcel$$2.readString();
    int int$$9 = parcel$$2.readInt();
    Double double$$9;
    if (int$$9 < 0) {
        double$$9 = null;
    } else  {
        double$$9 = parcel$$2.readDouble();
    }
    meteoBase$$3.precipitazioni = double$$9;
    meteoBase$$3.previsione = parcel$$2.readString();
    meteoBase$$3.oraAlba = parcel$$2.readString();
    int int$$10 = parcel$$2.readInt();
    Double double$$10;
    if (int$$10 < 0) {
        double$$10 = null;
    } else  {
        double$$10 = parcel$$2.readDouble();
    }
    meteoBase$$3.temperatura = double$$10;
    meteoBase$$3.icona = parcel$$2.readString();
    meteoBase$$3.ventoIntesita = parcel$$2.readString();
    int int$$11 = parcel$$2.readInt();
    Double double$$11;
    if (int$$11 < 0) {
        double$$11 = null;
    } else  {
        double$$11 = parcel$$2.readDouble();
    }
    meteoBase$$3.cAPE = double$$11;
    meteoBase$$3.probabilitaPioggiaColore = parcel$$2.readString();
    meteoBase$$3.chiaveVideo = parcel$$2.readString();
    it.peldatra.meteogiuliacci.retrofit.MeteoBase meteoBase$$2 = meteoBase$$3;
    // Registers the finished object under the key read from the parcel, so later back-references
    // in the same pass return this same instance.
    identityMap$$1.put(identity$$1, meteoBase$$2);
    return meteoBase$$2;
}

}
