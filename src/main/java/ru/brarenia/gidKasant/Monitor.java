/*
 * Polls two databases through connection pools and turns the newest timestamps they return into
 * display data: time of day, date, an elapsed "min:sec" or "h:mm:ss" string and a good or bad
 * color for each source. The constructor copies all settings from the properties into fields and
 * configures both pools. refresh() re-queries a source only once its refresh interval in minutes
 * has passed; otherwise it only reports the time since that source's last query. Results stay in
 * fields that the getters read, so they are null until a refresh succeeds, and the colors stay
 * null unless setColorGood and setColorBad run first.
 */
package ru.brarenia.gidKasant;

import java.io.File;

import ru.brarenia.data.Records;
import ru.brarenia.date.Calendar;
import ru.brarenia.logged.Log;
import ru.brarenia.sql.ds.BufferPool;
import ru.brarenia.sql.rowset.CachedRowSet;
import ru.brarenia.util.Properties;

public class Monitor {

	private Properties p;
	private Log log;
	/**
	 * Pools for the two databases, configured from the "asoup.*" and "kasant.*" property keys in
	 * initData.
	 */
	private BufferPool bpAsoup, bpKasant;

	private boolean refresh;
	/**
	 * Hours added to the current time before every elapsed-time calculation in refresh.
	 */
	private int timezone;

	/**
	 * Minimum minutes between queries for each source; 0 makes every refresh call query.
	 */
	private int refreshAsoup, refreshKasant;
	/**
	 * Thresholds for the good color: limit1 is in minutes for the first three sources and limit2
	 * is in hours for the last one.
	 */
	private int limit1, limit2;
	/**
	 * Epoch milliseconds of the last successful query; the initial 0 makes the elapsed time huge,
	 * so the first refresh always queries.
	 */
	private long lastTimeAsoupRefreshLong;
	/**
	 * Elapsed time since the last query as "nn:ss", set only when refresh skips querying and reset
	 * to null after a query.
	 */
	private String lastTimeAsoupRefreshString, maxTimeAsoup, maxDateAsoup;
	private long lastTimeKasantRefreshLong;
	private String lastTimeKasantRefreshString, maxTimeGidMarksParser,
			maxDateGidMarksParser, maxTimeKasantGid, maxDateKasantGid,
			maxTimeKasantNew, maxDateKasantNew;
	private Records rassledovanie, otkaz;
	private String durationTimeAsoup, durationTimeGidMarksParser,
			durationTimeKasantGid, durationTimeKasantNew;
	private String sqlGate, sqlGidMarksParser, sqlKasantGid, sqlKasantNew,
			sqlRassledovanie, sqlOtkaz;
	private String lastError;

	private String colorGood, colorBed, colorAsoup, colorGidMarksParser,
			colorKasantGid, colorKasantNew;

	private String versionClient;

	private String versionClientName;

	/**
	 * Stays -1 until a successful directory listing stores the entry count.
	 */
	private int countFilesInGidUral;
	private String pathFilesGidUral;
	/**
	 * Empty when starting the share command raised no exception; any other value turns off file
	 * counting in refresh.
	 */
	private String errorConnectToCountFiles;

	/**
	 * Test class Monitor
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Runs one refresh, then prints the stored values; the getters only read fields, so they
		// still work after close().
		Monitor m = new Monitor("C:/Work/RAD/vcmWork/conf/GidKasant.properties");
		m.refresh();
		m.close();
		System.out.println(m.getLastTimeRefreshAsoup());
		System.out.println(m.getMaxDateAsoup());
		System.out.println(m.getMaxTimeAsoup());
		System.out.println(m.getDurationTimeAsoup());
		System.out.println();

		System.out.println(m.getLastTimeRefreshKasant());
		System.out.println(m.getMaxDateGidMarksParser());
		System.out.println(m.getMaxTimeGidMarksParser());
		System.out.println(m.getDurationTimeGidMarksParser());

		System.out.println();

		System.out.println(m.getMaxDateKasantGid());
		System.out.println(m.getMaxTimeKasantGid());
		System.out.println(m.getDurationTimeKasantGid());

		System.out.println();

		System.out.println(m.getMaxDateKasantNew());
		System.out.println(m.getMaxTimeKasantNew());
		System.out.println(m.getDurationTimeKasantNew());

		System.out.println();

		System.out.println(m.getRassledovanie().size());
		System.out.println(m.getOtkaz().size());

		System.out.println();

		System.out.println(m.getLimit1());
		System.out.println(m.getLimit2());

		System.out.println("End");
	}

	/**
	 * Contructor
	 * 
	 * @param pathFileProperties
	 */
	public Monitor(String pathFileProperties) {
		this(new Properties(pathFileProperties));
	}

	/**
	 * Contructor
	 * 
	 * @param p
	 */
	public Monitor(Properties p) {
		// The log is created before initData because both pools are constructed with it.
		this.p = p;
		this.log = new Log(p.getNameFile());

		initData();
	}

	/**
	 * Init data
	 */
	private void initData() {
		// Clears every displayed value so the getters return null until refresh fills them.
		lastTimeAsoupRefreshLong = 0;
		lastTimeAsoupRefreshString = null;
		maxTimeAsoup = null;
		maxDateAsoup = null;
		lastTimeKasantRefreshLong = 0;
		lastTimeKasantRefreshString = null;
		maxTimeGidMarksParser = null;
		maxDateGidMarksParser = null;
		maxTimeKasantGid = null;
		maxDateKasantGid = null;
		maxTimeKasantNew = null;
		maxDateKasantNew = null;

		durationTimeAsoup = null;
		durationTimeGidMarksParser = null;
		durationTimeKasantGid = null;
		durationTimeKasantNew = null;

		this.colorGood = null;
		this.colorBed = null;
		colorAsoup = null;
		colorGidMarksParser = null;
		colorKasantGid = null;
		colorKasantNew = null;

		this.rassledovanie = new Records();
		this.otkaz = new Records();

		// Each pool keeps one alive connection unless "asoup.alived" or "kasant.alived" says
		// otherwise.
		this.bpAsoup = new BufferPool(log);
		this.bpAsoup.setDriver(p.getString("asoup.driver"));
		this.bpAsoup.setUrl(p.getString("asoup.url"));
		this.bpAsoup.setUser(p.getString("asoup.user"));
		this.bpAsoup.setPassword(p.getString("asoup.password"));
		this.bpAsoup.setAlivedConnections(p.getInteger("asoup.alived", 1));

		this.bpKasant = new BufferPool(log);
		this.bpKasant.setDriver(p.getString("kasant.driver"));
		this.bpKasant.setUrl(p.getString("kasant.url"));
		this.bpKasant.setUser(p.getString("kasant.user"));
		this.bpKasant.setPassword(p.getString("kasant.password"));
		this.bpKasant.setAlivedConnections(p.getInteger("kasant.alived", 1));

		// Defaults when keys are absent: timezone 0 hours, asoup every 5 minutes, kasant every
		// minute, limit1 30 minutes, limit2 6 hours.
		this.timezone = p.getInteger("timezone", 0);
		this.refreshAsoup = p.getInteger("refresh.asoup", 5);
		this.refreshKasant = p.getInteger("refresh.kasant", 1);

		this.limit1 = p.getInteger("limit.1", 30);
		this.limit2 = p.getInteger("limit.2", 6);

		this.sqlGate = p.getString("sql.sql_gate");
		this.sqlGidMarksParser = p.getString("sql.gid_marks_parser");
		this.sqlKasantGid = p.getString("sql.kasant_gid");
		this.sqlKasantNew = p.getString("sql.kasant_new");
		this.sqlRassledovanie = p.getString("sql.rassledovanie");
		this.sqlOtkaz = p.getString("sql.otkaz");

		this.versionClient = p.getString("version.client");
		this.versionClientName = p.getString("version.client.name");

		// Stays empty until a failed query in refresh stores the SQL and its exception text.
		lastError = "";
		
		//count files in path GID
		countFilesInGidUral = -1;
		pathFilesGidUral = p.getString("gidUral.path", "");
		// The share is connected once, at construction; its result decides for the object's whole
		// life whether refresh counts files.
		errorConnectToCountFiles = connectToShare(pathFilesGidUral, "DOMAIN\\monitor_user", "");

		// All property values have been read by this point; close() calls p.close() again later.
		p.close();
	}

	/**
	 * Starts "net use <path> <password> /user:<user>" through Runtime.exec; only an exception
	 * while starting the process produces a non-empty "Exception: ..." result, because the
	 * command's exit status and output are never read.
	 */
	private String connectToShare(String path, String user, String password) {
		String result = "";
		try {
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(new StringBuffer("net use ").append(path).append(" ")
					.append(password).append(" /user:").append(user)
					.toString());
		} catch (Exception e) {
			result = new StringBuffer("Exception: ").append(e.toString())
					.toString();
			System.out.println(result);
		}
		return result;
	}

	/**
	 * Stores the number of entries, files and subdirectories alike, of the directory in
	 * countFilesInGidUral; a missing path returns a message and leaves the previous count in
	 * place.
	 */
	private String countFilesGidUral(String path) {
		String result = "";
		try {
			File directory = new File(path);
			if (!directory.exists()) {
				return new StringBuffer("Не существует пути: ").append(path).toString();
			}
			
			countFilesInGidUral = directory.listFiles().length;
		} catch (Exception e) {
			result = new StringBuffer("Exception: ").append(e.toString())
					.toString();
			System.out.println(result);
		}
		return result;
	}
	
	/**
	 * Calculate Refresh
	 * 
	 * @return
	 */
	public boolean refresh() {
		// Every failure path below returns false directly, so reaching the end means all queries
		// that were due succeeded.
		this.refresh = true;

		// cal is the reference "now", shifted by timezone hours; every elapsed value below is
		// measured against it.
		Calendar cal = new Calendar();
		cal.addHour(this.timezone);

		Calendar cal2 = new Calendar();
		long t = 0, min = 0, sec = 0, hour = 0;

		cal2.setTimeInMillis(lastTimeAsoupRefreshLong);
		// Example: a last query 150 seconds ago gives t 150, min 2, sec 30; with refreshAsoup 5, 2
		// < 5, so the query is skipped.
		t = (cal.getTimeInMillis() - cal2.getTimeInMillis()) / 1000;
		min = t / 60;
		sec = t % 60;

		// cal2 now holds the elapsed span itself as a time value, which is formatted as "nn:ss"
		// when the query is skipped.
		cal2.setTimeInMillis(cal.getTimeInMillis()
				- cal2.getTimeInMillis());
		cal2.addHour(-5);
		if (this.refreshAsoup != 0 && min < this.refreshAsoup) {
			lastTimeAsoupRefreshString = cal2.getTimeDate("nn:ss");
		} else {
			CachedRowSet crs = new CachedRowSet();
			crs.setSQL(this.sqlGate);
			// On a pool or rowset error the SQL and exception go to lastError and
			// lastTimeAsoupRefreshLong stays unchanged, so the next call retries at once.
			if (!bpAsoup.executeQuery(crs) || crs.isError()) {
				lastError = new StringBuffer(String.valueOf(crs.getSQL())).append("\n").append(
						crs.getExceptionToString()).toString();
				return false;
			}
			// Only the first column of the first row is read, parsed as a DB2 timestamp into cal2.
			crs.next();
			log.debug(crs.getString(1));

			cal2.setTimeDateOfDB2(crs.getString(1));
			maxTimeAsoup = cal2.getDBTime();
			maxDateAsoup = cal2.getDBDate();

			// Age of the newest record: t 1865 gives min 31, sec 5, so "31:05"; 31 is not below
			// limit1 30, so the bad color applies.
			t = (cal.getTimeInMillis() - cal2.getTimeInMillis()) / 1000;
			min = t / 60;
			sec = t % 60;
			// When the timestamp is later than cal, t is negative; only the seconds are made
			// positive, so t -65 gives "-1:05".
			if (sec < 0)
				sec *= -1;
			durationTimeAsoup = new StringBuffer(String.valueOf(min)).append(
					":").toString();
			if (sec < 10)
				durationTimeAsoup = new StringBuffer(durationTimeAsoup).append(
						"0").toString();
			durationTimeAsoup = new StringBuffer(durationTimeAsoup).append(sec)
					.toString();

			if (min < this.limit1)
				this.colorAsoup = this.colorGood;
			else
				this.colorAsoup = this.colorBed;

			// The refresh time is saved only after the query succeeded; nulling the string marks
			// the values as fresh.
			lastTimeAsoupRefreshLong = cal.getTimeInMillis();
			lastTimeAsoupRefreshString = null;
			
			//refresh file count in path GID
			if (errorConnectToCountFiles.equals("")) 
				countFilesGidUral(pathFilesGidUral);
		}

		// Same interval check for the second database, whose five queries share one rowset; a
		// failure in any of them returns before lastTimeKasantRefreshLong moves, so all five run
		// again next call, while fields set earlier in the failed pass keep their new values.
		cal2.setTimeInMillis(lastTimeKasantRefreshLong);
		t = (cal.getTimeInMillis() - cal2.getTimeInMillis()) / 1000;
		min = t / 60;
		sec = t % 60;

		cal2.setTimeInMillis(cal.getTimeInMillis()
				- cal2.getTimeInMillis());
		cal2.addHour(-5);
		if (this.refreshKasant != 0 && min < refreshKasant) {
			lastTimeKasantRefreshString = cal2.getTimeDate("nn:ss");
		} else {
			CachedRowSet crs = new CachedRowSet();

			crs.setSQL(sqlGidMarksParser);
			if (!bpKasant.executeQuery(crs) || crs.isError()) {
				lastError = new StringBuffer(String.valueOf(crs.getSQL())).append("\n").append(
						crs.getExceptionToString()).toString();
				return false;
			}
			crs.next();
			log.debug(crs.getString(1));

			cal2.setTimeDateOfDB2(crs.getString(1));
			maxTimeGidMarksParser = cal2.getDBTime();
			maxDateGidMarksParser = cal2.getDBDate();

			t = (cal.getTimeInMillis() - cal2.getTimeInMillis()) / 1000;
			min = t / 60;
			sec = t % 60;
			// Same "min:sec" formatting as for the first source, with the seconds padded to two
			// digits.
			durationTimeGidMarksParser = new StringBuffer(String.valueOf(min))
					.append(":").toString();
			if (sec < 10)
				durationTimeGidMarksParser = new StringBuffer(
						durationTimeGidMarksParser).append("0").toString();
			durationTimeGidMarksParser = new StringBuffer(
					durationTimeGidMarksParser).append(sec).toString();

			if (min < this.limit1)
				this.colorGidMarksParser = this.colorGood;
			else
				this.colorGidMarksParser = this.colorBed;

			crs.setSQL(sqlKasantGid);
			if (!bpKasant.executeQuery(crs) || crs.isError()) {
				lastError = new StringBuffer(String.valueOf(crs.getSQL())).append("\n").append(
						crs.getExceptionToString()).toString();
				return false;
			}
			crs.next();
			log.debug(crs.getString(1));

			cal2.setTimeDateOfDB2(crs.getString(1));
			maxTimeKasantGid = cal2.getDBTime();
			maxDateKasantGid = cal2.getDBDate();

			t = (cal.getTimeInMillis() - cal2.getTimeInMillis()) / 1000;
			min = t / 60;
			sec = t % 60;
			durationTimeKasantGid = new StringBuffer(String.valueOf(min))
					.append(":").toString();
			if (sec < 10)
				durationTimeKasantGid = new StringBuffer(durationTimeKasantGid)
						.append("0").toString();
			durationTimeKasantGid = new StringBuffer(durationTimeKasantGid)
					.append(sec).toString();

			if (min < this.limit1)
				this.colorKasantGid = this.colorGood;
			else
				this.colorKasantGid = this.colorBed;

			crs.setSQL(sqlKasantNew);
			if (!bpKasant.executeQuery(crs) || crs.isError()) {
				lastError = new StringBuffer(String.valueOf(crs.getSQL())).append("\n").append(
						crs.getExceptionToString()).toString();
				return false;
			}
			crs.next();
			log.debug(crs.getString(1));

			cal2.setTimeDateOfDB2(crs.getString(1));
			maxTimeKasantNew = cal2.getDBTime();
			maxDateKasantNew = cal2.getDBDate();

			t = (cal.getTimeInMillis() - cal2.getTimeInMillis()) / 1000;
			// This source is shown as hours: t 22000 gives hour 6, min 366 - 360 = 6, sec 40, so
			// "6:06:40"; 6 is not below limit2 6, so the bad color applies.
			hour = t / 3600;
			min = t / 60 - hour * 60;
			sec = t % 60;
			durationTimeKasantNew = new StringBuffer(String.valueOf(hour))
					.append(":").toString();
			if (min < 10)
				durationTimeKasantNew = new StringBuffer(durationTimeKasantNew)
						.append("0").toString();
			durationTimeKasantNew = new StringBuffer(durationTimeKasantNew)
					.append(min).append(":").toString();
			if (sec < 10)
				durationTimeKasantNew = new StringBuffer(durationTimeKasantNew)
						.append("0").toString();
			durationTimeKasantNew = new StringBuffer(durationTimeKasantNew)
					.append(sec).toString();

			if (hour < this.limit2)
				this.colorKasantNew = this.colorGood;
			else
				this.colorKasantNew = this.colorBed;

			crs.setSQL(sqlRassledovanie);
			if (!bpKasant.executeQuery(crs) || crs.isError()) {
				lastError = new StringBuffer(String.valueOf(crs.getSQL())).append("\n").append(
						crs.getExceptionToString()).toString();
				return false;
			}
			// The list is cleared only after its query succeeded, so a failed query keeps the
			// previous rows; getRassledovanie returns this same object, so holders see the new
			// contents.
			rassledovanie.clear();
			rassledovanie.addRecords(crs.getRecords());
			log.debug(rassledovanie.toString("\n"));

			crs.setSQL(sqlOtkaz);
			if (!bpKasant.executeQuery(crs) || crs.isError()) {
				lastError = new StringBuffer(String.valueOf(crs.getSQL())).append("\n").append(
						crs.getExceptionToString()).toString();
				return false;
			}
			// Replaced the same way as rassledovanie, and also visible through the object returned
			// by getOtkaz.
			otkaz.clear();
			otkaz.addRecords(crs.getRecords());
			log.debug(otkaz.toString("\n"));

			// Saved only after all five queries succeeded, which starts the next
			// refreshKasant-minute wait.
			lastTimeKasantRefreshLong = cal.getTimeInMillis();
			lastTimeKasantRefreshString = null;
		}

		return this.refresh;
	}

	/**
	 * Get LastTimeRefreshAsoup
	 * 
	 * @return
	 */
	public String getLastTimeRefreshAsoup() {
		// Null right after a query; otherwise the "nn:ss" time since the last query of the first
		// database.
		return lastTimeAsoupRefreshString;
	}

	/**
	 * Get MaxTimeAsoup
	 * 
	 * @return
	 */
	public String getMaxTimeAsoup() {
		return maxTimeAsoup;
	}

	/**
	 * get Max date
	 * 
	 * @return
	 */
	public String getMaxDateAsoup() {
		return maxDateAsoup;
	}

	/**
	 * Get LastTimeRefreshKasant
	 * 
	 * @return
	 */
	public String getLastTimeRefreshKasant() {
		return lastTimeKasantRefreshString;
	}

	/**
	 * Get MaxTimeGidMarksParser
	 * 
	 * @return
	 */
	public String getMaxTimeGidMarksParser() {
		return maxTimeGidMarksParser;
	}

	/**
	 * Get MaxDateGidMarksParser
	 * 
	 * @return
	 */
	public String getMaxDateGidMarksParser() {
		return maxDateGidMarksParser;
	}

	/**
	 * Get MaxTime
	 * 
	 * @return
	 */
	public String getMaxTimeKasantGid() {
		return maxTimeKasantGid;
	}

	/**
	 * Get MaxDateKasantGid
	 * 
	 * @return
	 */
	public String getMaxDateKasantGid() {
		return maxDateKasantGid;
	};

	/**
	 * Get MaxTime
	 * 
	 * @return
	 */
	public String getMaxTimeKasantNew() {
		return maxTimeKasantNew;
	}

	/**
	 * Get MaxDate
	 * 
	 * @return
	 */
	public String getMaxDateKasantNew() {
		return maxDateKasantNew;
	}

	/**
	 * get Duration Time Asoup
	 * 
	 * @return
	 */
	public String getDurationTimeAsoup() {
		return durationTimeAsoup;
	}

	/**
	 * get Duration Time Kasant
	 * 
	 * @return
	 */
	public String getDurationTimeGidMarksParser() {
		return durationTimeGidMarksParser;
	}

	/**
	 * get Duration Time Kasant
	 * 
	 * @return
	 */
	public String getDurationTimeKasantGid() {
		return durationTimeKasantGid;
	}

	/**
	 * get Duration Time Kasant
	 * 
	 * @return
	 */
	public String getDurationTimeKasantNew() {
		return durationTimeKasantNew;
	}

	/**
	 * Get rassledovanie
	 * 
	 * @return
	 */
	public Records getRassledovanie() {
		return rassledovanie;
	}

	/**
	 * Get Otkaz
	 * 
	 * @return
	 */
	public Records getOtkaz() {
		return otkaz;
	}

	/**
	 * Get LastError
	 * 
	 * @return
	 */
	public String getLastError() {
		// Holds the SQL and exception of the latest failed query; a later success does not reset
		// it.
		return lastError;
	}

	/**
	 * get TimeRefresh Asoup
	 * 
	 * @return
	 */
	public int getTimeRefreshAsoup() {
		return this.refreshAsoup;
	}

	/**
	 * get TimeRefresh Kasant
	 * 
	 * @return
	 */
	public int getTimeRefreshKasant() {
		return this.refreshKasant;
	}

	/**
	 * get Color Asoup
	 * 
	 * @return
	 */
	public String getColorAsoup() {
		return this.colorAsoup;
	};

	/**
	 * get Color Kasant GidMarksParser
	 * 
	 * @return
	 */
	public String getColorGidMarksParser() {
		return this.colorGidMarksParser;
	}

	/**
	 * get Color Kasant Gid
	 * 
	 * @return
	 */
	public String getColorKasantGid() {
		return this.colorKasantGid;
	}

	/**
	 * get Color Kasant New
	 * 
	 * @return
	 */
	public String getColorKasantNew() {
		return this.colorKasantNew;
	}

	/**
	 * set good color
	 * 
	 * @param colorGood
	 */
	public void setColorGood(String colorGood) {
		// Both colors must be set before refresh, because refresh copies whichever value is
		// current into the per-source color fields.
		this.colorGood = colorGood;
	}

	/**
	 * set bad color
	 * 
	 * @param colorBed
	 */
	public void setColorBad(String colorBed) {
		this.colorBed = colorBed;
	}

	/**
	 * @return Returns the limit1.
	 */
	public int getLimit1() {
		return limit1;
	}

	/**
	 * @return Returns the limit2.
	 */
	public int getLimit2() {
		return limit2;
	}

	/**
	 * Close pools, properties and log
	 */
	public void close() {
		// Closes both pools, the properties a second time and the log; refresh should not be
		// called afterwards.
		bpAsoup.close();
		bpKasant.close();
		p.close();
		log.close();
	}

	/**
	 * finalize
	 */
	public void finalize() {
		// Lets the garbage collector release the pools through close() if the object is finalized.
		this.close();
	}

	/**
	 * Starts as the "version.client" property value; the setter replaces it only in this object.
	 */
	public String getVersionClient() {
		return versionClient;
	}

	public void setVersionClient(String versionClient) {
		this.versionClient = versionClient;
	}

	public String getVersionClientName() {
		return this.versionClientName;
	}

	/**
	 * -1 means no directory listing has succeeded yet.
	 */
	public int getCountFilesInGidUral() {
		return this.countFilesInGidUral;
	}

	public String getErrorConnectToCountFiles() {
		return this.errorConnectToCountFiles;
	}

	/**
	 * Returns the pool itself rather than a copy, so callers share its connections with refresh.
	 */
	public BufferPool getBpAsoup() {
		return this.bpAsoup;
	}
	
}
