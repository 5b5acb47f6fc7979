package it.peldatra.meteogiuliacci.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.tools.Ids;

import java.util.LinkedList;
import java.util.List;

/**
 * Questa classe contiene metodi per interfacciarsi al database locale
 *
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Shared by every caller of getInstance; it is created on the first call and kept for the life
	 * of the process, with no synchronization around the check.
	 */
	private static DbHelper instance = null;
	
	public static final String COMUNI_TABLE_NAME = "comuni";
	private static final String COLUMN_ISTAT = "istat";
	private static final String COLUMN_NAME = "nome";
	private static final String COLUMN_PROVINCIA = "provincia";
	
	private static final String STORICO_TABLE_NAME = "storico";
	private static final String COLUMN_DATA = "data";
	private static final String COLUMN_NOTIFICATION_ACTIVE = "notification_active";
	
	private static final String DATABASE_NAME = "Comuni.db";
	
	 /**
	  * Only the first call's Context is used, so later callers get the helper built with that
	  * first context even if they pass a different one.
	  */
	 public static DbHelper getInstance(Context context) {
		 
		 if(instance == null) {
			 instance = new DbHelper(context);
		 }
		 return instance ;
	}


	private DbHelper(Context context) {		
		// Version 1 of the schema; raising it makes onUpgrade drop both tables and rebuild them
		// empty, which loses the saved history and the place list.
		super(context, DATABASE_NAME, null, 1);
	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	
		// istat is the primary key, so inserting a code that already exists fails for that row
		// instead of adding a duplicate.
		String query = "create table " + COMUNI_TABLE_NAME + "(" + COLUMN_ISTAT + " text primary key, " + COLUMN_NAME +" text,"+COLUMN_PROVINCIA+" text)";
		db.execSQL(query);
		// storico keeps one row per istat code; data holds epoch milliseconds, and
		// notification_active holds a boolean stored as 0 or 1.
		query = "create table " + STORICO_TABLE_NAME + "(" + COLUMN_ISTAT + " text primary key, " + COLUMN_DATA +" integer, "+COLUMN_NOTIFICATION_ACTIVE+" integer)";
		db.execSQL(query);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Upgrade keeps no data: both tables are dropped and recreated by onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + COMUNI_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + STORICO_TABLE_NAME);
		onCreate(db);

	}
	
	/**
	 * Inserisce una lista di località nel database locale.	 
	 * 
	 * @param comuni
	 */
	public void insertComuni(List<Localita> comuni) {

		// All the rows go into a single transaction, so a large list is committed once instead of
		// row by row.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		for (int i = 0; i < comuni.size(); i++) {
			
			Localita localita = comuni.get(i);
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_ISTAT, localita.getCodice());
			cv.put(COLUMN_NAME, localita.getNome());
			cv.put(COLUMN_PROVINCIA, localita.getProvincia());
			// insert returns -1 when a row fails, such as for a duplicate istat; the failure is
			// only logged and the loop continues.
			long insert = db.insert(COMUNI_TABLE_NAME, null, cv);
			Log.d(Ids.LOG_TAG, "INSERT: "+insert);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Inserisce il codice istat di una localita nella tabella storico con la data corrente
	 * 
	 * @param istat
	 * @param notificationActive
	 */
	private void insertComuneStorico(String istat, boolean notificationActive) {

		// The new row gets the current time in milliseconds as its date.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_ISTAT, istat);
		cv.put(COLUMN_DATA, System.currentTimeMillis());
		// ContentValues stores the boolean, and SQLite keeps it as the integer 1 or 0.
		cv.put(COLUMN_NOTIFICATION_ACTIVE, notificationActive);
		long insert = db.insert(STORICO_TABLE_NAME, null, cv);
		Log.d(Ids.LOG_TAG, "INSERT: "+insert);
		db.setTransactionSuccessful();
		db.endTransaction();		
	}


	/**
	 * Effettua l'aggiornamento di una localita nella tabella storico.
	 * 
	 * @param istat di cui si vuole modificare lo stato di notifica (se effettivamente presente in tabella lo modifica)
	 * @param notificationActive nuovo stato notifica desiderato
	 * @param updateOra se true aggiorna anche la data
	 * @return il numero di righe aggiornate
	 */
	private long updateComuneStorico(String istat, boolean notificationActive, boolean updateOra) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		// Writing istat again sets it to the same value as the WHERE clause, so the key never
		// changes.
		cv.put(COLUMN_ISTAT, istat);
		// When updateOra is false, the old date is kept and the row keeps its position in the
		// date-ordered history.
		if(updateOra) {
			cv.put(COLUMN_DATA, System.currentTimeMillis()); 
		}		
		cv.put(COLUMN_NOTIFICATION_ACTIVE, notificationActive);
		
		long update = db.update(STORICO_TABLE_NAME, cv, COLUMN_ISTAT + " = ?",
		        new String[] { istat });
		
		Log.d(Ids.LOG_TAG, "UPDATE: "+update);
		
		db.setTransactionSuccessful();
		db.endTransaction();
		// A result of 0 means no history row exists for this istat; insertOrUpdateComuneStorico
		// relies on that to decide to insert.
		return update;
	}


	/**
	 * Cerca tutte le localita in tabella storico (unite ai dati della tabella comuni) con lo stato delle notifiche,
	 * ordinate per data decrescente.
	 * 
	 * @return un array di localita
	 * 
	 */
	public LinkedList<Localita> queryLocalitaJoin() {
		
		SQLiteDatabase db = this.getWritableDatabase();
		// The inner join drops history rows whose istat has no match in comuni, and newest dates
		// come first.
		String query = "SELECT c.*,s."+COLUMN_NOTIFICATION_ACTIVE+" FROM "+STORICO_TABLE_NAME+" as s inner join "+COMUNI_TABLE_NAME+" as c on s.istat=c.istat order by "+COLUMN_DATA+" desc";
		Cursor cursor = db.rawQuery(query, null);		
		cursor.moveToFirst();
		LinkedList<Localita> result = new LinkedList<Localita>();
		while (!cursor.isAfterLast()) {
			Localita localita = new Localita();
			
			localita.setNome(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME)));
			
			localita.setCodice(cursor.getString(cursor
					.getColumnIndex(COLUMN_ISTAT)));
			
			localita.setProvincia(cursor.getString(cursor
					.getColumnIndex(COLUMN_PROVINCIA)));
			
			// Stored as 0 or 1; any nonzero value counts as enabled.
			int isNotificationEnabled = cursor.getInt(cursor.getColumnIndex(COLUMN_NOTIFICATION_ACTIVE));
			localita.setNotificationEnabledForThisLocation(isNotificationEnabled != 0);
			
			result.add(localita);
			cursor.moveToNext();
		}
		
		cursor.close();		
		return result;
	}

	/**
	 * Cerca tutte le localita presenti in tabella comuni.
	 * 
	 * @return un array di localita
	 * 
	 */
	public LinkedList<Localita> queryLocalita() {
		
		SQLiteDatabase db = this.getWritableDatabase();
		// The places are sorted by name in descending order.
		String query = "SELECT * FROM " + COMUNI_TABLE_NAME + " order by "+COLUMN_NAME+" desc";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		LinkedList<Localita> result = new LinkedList<Localita>();
		while (!cursor.isAfterLast()) {
			Localita localita = new Localita();
			localita.setNome(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME)));
			localita.setCodice(cursor.getString(cursor
					.getColumnIndex(COLUMN_ISTAT)));
			localita.setProvincia(cursor.getString(cursor
					.getColumnIndex(COLUMN_PROVINCIA)));
			result.add(localita);
			cursor.moveToNext();
		}
		cursor.close();		
		return result;
	}
	
	/**
	 * Tramite un testo (nome o parte di esso) cerca tutte le localita nella tabella comuni che lo contengano
	 * 
	 * @param nome
	 * @return un array di localita
	 */
	public LinkedList<Localita> queryLocalitaByName(String nome) {
		LinkedList<Localita> result = new LinkedList<Localita>();
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT * FROM " + COMUNI_TABLE_NAME + " WHERE nome LIKE ?  ORDER BY nome ASC";
		// The match is a substring match on nome, so an empty nome matches every place.
		Cursor cursor = db.rawQuery(query, new String[] { "%"+nome+"%" });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Localita localita = new Localita();
			localita.setNome(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME)));
			localita.setCodice(cursor.getString(cursor
					.getColumnIndex(COLUMN_ISTAT)));
			localita.setProvincia(cursor.getString(cursor
					.getColumnIndex(COLUMN_PROVINCIA)));
			result.add(localita);
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	
	/**
	 * Cerca una localita nella tabella comuni tramite il suo codice istat
	 * 
	 * @param istat
	 * @return la localita corrispondente all'istat; se non esiste si ritorna un oggetto vuoto
	 */
	public Localita queryLocalitaByIstat(String istat) {
		// When no row matches, the caller gets an empty Localita rather than null.
		Localita result = new Localita();
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT * FROM " + COMUNI_TABLE_NAME + " WHERE istat = ? ";
		Cursor cursor = db.rawQuery(query, new String[] { istat });
		cursor.moveToFirst();
		// istat is the primary key, so this loop runs at most once.
		while (!cursor.isAfterLast()) {
			result = new Localita();
			result.setNome(cursor.getString(cursor
					.getColumnIndex(COLUMN_NAME)));
			result.setCodice(cursor.getString(cursor
					.getColumnIndex(COLUMN_ISTAT)));
			result.setProvincia(cursor.getString(cursor
					.getColumnIndex(COLUMN_PROVINCIA)));			
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	
	/**
	 * Inserisce o modifica una localita nel database storico.
	 * 
	 * @param istat
	 * @param notificationActive
	 * @param updateOra
	 */
	public void insertOrUpdateComuneStorico(String istat, boolean notificationActive, boolean updateOra)
	{
		
		// This runs an update first and inserts only when no row was touched, which keeps storico
		// at one row per istat.
		if(this.updateComuneStorico(istat, notificationActive, updateOra) == 0)
		{
			insertComuneStorico(istat,  notificationActive);
		}	
		
	}
	
	/**
	 * Rimuove una localita dalla tabella storico
	 * @param codice
	 */
	public void removeLocalita(String codice) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		// Only the history row is removed; the place stays in comuni.
		int delete = db.delete(STORICO_TABLE_NAME, COLUMN_ISTAT+"= ?", new String[]{codice});
		Log.d(Ids.LOG_TAG, "DELETE: "+delete);
	}
}
