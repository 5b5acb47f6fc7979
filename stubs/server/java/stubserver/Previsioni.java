// Stand-in for the forecast backend's weather data: towns from /server-data/meteo.json and forecasts
// computed from each town's climate and weekly pattern of weather types, combined with the date.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Previsioni {

    static class Tipo {
        String Previsione, Notte, Unita, Visibilita, Video, TipoPrecipitazioni;
        double Umidita, ProbabilitaPioggia, Pressione, Vento, Precipitazioni, UV, CAPE, Ampiezza, Scarto;
        Double Tetto;
    }

    static class Comune {
        String Codice, Nome, Provincia;
        double Lat, Lng, Altitudine, TempMedia, Escursione;
        List<String> Giorni;
    }

    Map<String, String> Eventi;
    Map<String, Tipo> Tipi;
    List<Comune> Comuni;

    static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final DateTimeFormatter ORA = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final String[] DIREZIONI = {"N", "NE", "E", "SE", "S", "SO", "O", "NO"};
    private static final double RAGGIO_MAX_KM = 50;

    Comune comune(String codice) {
        for (Comune c : Comuni) {
            if (c.Codice.equals(codice)) {
                return c;
            }
        }
        throw new IllegalArgumentException("Località sconosciuta: " + codice);
    }

    static Map<String, Object> localita(Comune c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Codice", c.Codice);
        m.put("Nome", c.Nome);
        m.put("Provincia", c.Provincia);
        return m;
    }

    List<Map<String, Object>> listaComuni() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Comune c : Comuni) {
            l.add(localita(c));
        }
        return l;
    }

    List<Map<String, Object>> comuniByPosizione(String latLng) {
        final double lat, lng;
        try {
            String[] p = latLng.split(",");
            lat = Double.parseDouble(p[0].trim());
            lng = Double.parseDouble(p[1].trim());
            if (p.length != 2 || !(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
                throw new NumberFormatException();
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Posizione non valida: " + latLng);
        }
        List<Comune> ordinati = new ArrayList<>(Comuni);
        ordinati.sort(Comparator.comparingDouble(c -> distanza(lat, lng, c)));
        if (distanza(lat, lng, ordinati.get(0)) > RAGGIO_MAX_KM) {
            throw new IllegalArgumentException("Nessun comune entro " + (int) RAGGIO_MAX_KM + " km da questa posizione");
        }
        List<Map<String, Object>> l = new ArrayList<>();
        for (Comune c : ordinati) {
            l.add(localita(c));
        }
        return l;
    }

    /** Great-circle distance in km (haversine). */
    private static double distanza(double lat, double lng, Comune c) {
        double dLat = Math.toRadians(c.Lat - lat), dLng = Math.toRadians(c.Lng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.Lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static String tipoDelGiorno(Comune c, LocalDate g) {
        return c.Giorni.get((int) Math.floorMod(g.toEpochDay(), (long) c.Giorni.size()));
    }

    /** Slots every 3 hours; the two night slots take the day type's night variant. */
    List<Map<String, Object>> giornata(Comune c, LocalDate g) {
        Tipo giorno = Tipi.get(tipoDelGiorno(c, g));
        int seme = Math.floorMod(c.Codice.hashCode() + (int) g.toEpochDay() * 7, 1000);
        double media = c.TempMedia - c.Escursione * Math.cos(2 * Math.PI * (g.getDayOfYear() - 20) / 365.25)
                + giorno.Scarto + seme % 5 - 2;
        if (giorno.Tetto != null) {
            media = Math.min(media, giorno.Tetto);
        }
        String[] sole = albaTramonto(c, g);
        List<Map<String, Object>> fasce = new ArrayList<>();
        for (int ora = 0; ora < 24; ora += 3) {
            String icona = ora < 6 ? giorno.Notte : tipoDelGiorno(c, g);
            Tipo t = Tipi.get(icona);
            int v = (seme + ora) % 7;
            double temp = r1(media - giorno.Ampiezza * Math.cos(2 * Math.PI * (ora - 4) / 24));
            double vento = t.Vento + v;
            double prob = t.ProbabilitaPioggia == 0 ? 0 : Math.min(100, t.ProbabilitaPioggia + v);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Data", g.atTime(ora, 0).format(SERVER));
            m.put("Icona", icona);
            m.put("Temperatura", temp);
            m.put("TemperaturaPercepita", r1(temp - vento / 10));
            m.put("Previsione", t.Previsione);
            m.put("Umidita", Math.min(100, t.Umidita + (ora < 9 || ora > 18 ? 6 : 0) + v % 3));
            m.put("ZeroTermico", (double) Math.max(0, Math.round((c.Altitudine + media * 1000 / 6.5) / 50) * 50));
            m.put("CAPE", t.CAPE * (ora >= 12 && ora <= 18 ? 1.5 : 1));
            m.put("ProbabilitaPioggia", prob);
            m.put("ProbabilitaPioggiaColore", prob < 30 ? "#8BC34A" : prob < 60 ? "#FFC107" : "#F44336");
            m.put("Pressione", t.Pressione + v - 3);
            m.put("VentoVelocitaMax", vento);
            m.put("VentoIntesita", vento < 12 ? "debole" : vento < 30 ? "moderato" : "forte");
            m.put("VentoDirezione", DIREZIONI[(seme + ora / 9) % 8]);
            m.put("Altitudine", c.Altitudine);
            m.put("PrecipitazioniUnita", t.Unita);
            m.put("Precipitazioni", t.Precipitazioni);
            m.put("OraAlba", sole[0]);
            m.put("OraTramonto", sole[1]);
            m.put("TipoPrecipitazioni", t.TipoPrecipitazioni);
            m.put("IndiceUV", ora >= 9 && ora <= 15 ? t.UV : ora == 6 || ora == 18 ? Math.floor(t.UV / 4) : 0.0);
            m.put("Visibilita", t.Visibilita);
            m.put("ChiaveVideo", t.Video);
            m.put("ChiaveSfondo", "sky");
            fasce.add(m);
        }
        return fasce;
    }

    /** Sunrise and sunset (NOAA approximation) in Italian local time, "HH:mm:ss". */
    private static String[] albaTramonto(Comune c, LocalDate g) {
        double y = 2 * Math.PI / 365 * (g.getDayOfYear() - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(y) - 0.032077 * Math.sin(y)
                - 0.014615 * Math.cos(2 * y) - 0.040849 * Math.sin(2 * y));
        double decl = 0.006918 - 0.399912 * Math.cos(y) + 0.070257 * Math.sin(y) - 0.006758 * Math.cos(2 * y)
                + 0.000907 * Math.sin(2 * y) - 0.002697 * Math.cos(3 * y) + 0.00148 * Math.sin(3 * y);
        double lat = Math.toRadians(c.Lat);
        double ha = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(decl))
                - Math.tan(lat) * Math.tan(decl)));
        String[] r = new String[2];
        for (int i = 0; i < 2; i++) {
            double minuti = 720 - 4 * (c.Lng + (i == 0 ? ha : -ha)) - eqTime;
            r[i] = g.atStartOfDay().plusSeconds((long) (minuti * 60)).atOffset(ZoneOffset.UTC)
                    .atZoneSameInstant(ZoneId.of("Europe/Rome")).format(ORA);
        }
        return r;
    }

    /** MeteoEsteso of a day: max/min of its slots and the icon most of its slots have. */
    Map<String, Object> sintesi(Comune c, LocalDate g) {
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        Map<String, Integer> conta = new LinkedHashMap<>();
        for (Map<String, Object> f : giornata(c, g)) {
            double t = (Double) f.get("Temperatura");
            max = Math.max(max, t);
            min = Math.min(min, t);
            conta.merge((String) f.get("Icona"), 1, Integer::sum);
        }
        String icona = null;
        for (Map.Entry<String, Integer> e : conta.entrySet()) {
            if (icona == null || e.getValue() > conta.get(icona)) {
                icona = e.getKey();
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Data", g.atStartOfDay().format(SERVER));
        m.put("TemperaturaMax", max);
        m.put("TemperaturaMin", min);
        m.put("Icona", icona);
        return m;
    }

    /** Days today+da .. today+a-1. */
    List<Map<String, Object>> sintesi(Comune c, int da, int a) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = da; i < a; i++) {
            l.add(sintesi(c, LocalDate.now().plusDays(i)));
        }
        return l;
    }

    List<Map<String, Object>> ricercaEvento(Comune c, String evento) {
        String icona = Eventi.get(evento);
        if (icona == null) {
            throw new IllegalArgumentException("Evento sconosciuto: " + evento);
        }
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> giorno : sintesi(c, 0, 15)) {
            if (icona.equals(giorno.get("Icona"))) {
                l.add(giorno);
            }
        }
        return l;
    }

    Map<String, Object> widget(Comune c) {
        LocalDateTime adesso = LocalDateTime.now();
        Map<String, Object> fascia = giornata(c, adesso.toLocalDate()).get(adesso.getHour() / 3);
        Map<String, Object> oggi = sintesi(c, adesso.toLocalDate());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Comune", c.Nome);
        m.put("Temperatura", String.valueOf(fascia.get("Temperatura")));
        m.put("TemperaturaMax", String.valueOf(oggi.get("TemperaturaMax")));
        m.put("TemperaturaMin", String.valueOf(oggi.get("TemperaturaMin")));
        m.put("Icona", fascia.get("Icona"));
        m.put("Previsione", fascia.get("Previsione"));
        m.put("ProbabilitaPioggia", String.valueOf(((Double) fascia.get("ProbabilitaPioggia")).intValue()));
        return m;
    }

    private static double r1(double x) {
        return Math.round(x * 10) / 10.0;
    }
}
