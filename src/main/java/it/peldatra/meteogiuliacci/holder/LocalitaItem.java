/*
 * Wraps one Localita in an Item so it can sit beside separator entries.
 */
package it.peldatra.meteogiuliacci.holder;

import it.peldatra.meteogiuliacci.retrofit.Localita;

public class LocalitaItem extends Item {

    public final Localita localita;

    public LocalitaItem(Localita localita) {
        this.localita = localita;
    }
}
