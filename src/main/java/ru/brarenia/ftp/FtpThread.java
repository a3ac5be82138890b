package ru.brarenia.ftp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  Класс {@link Thread} для управления операциями {@link FtpBean}.<br> 
 *
 * @see 		FtpBean
 * @see			FtpObserver
 * @see			FtpReplyResourceBundle
 */



public class FtpThread extends Thread implements FtpObserver {
	
	//логирование
	//--------------------
	private boolean addedDebug=false; //используем режим логирования
	private boolean addedMetki=false; //используем метки при логировании
	//--------------------
	//FTP
	private FtpBean ftp;//основной класс
	private long num_of_bytes;//количество передаваемых байтов
	//--------------------
	private StringBuffer error;//ссылка на признак ошибки
	private boolean active;//признак того, что поток работает
	
	private String host;//host
	private String user;//логин
	private String password;
	
	//для метода getFileASCIIToVar
	private StringBuffer result;//возвращаемый результат
	private String nameFile;//имя передаваемого файла
	private String encoding;//кодировка
	private String seporator;//разделитель
	
	//логирование
	private PrintWriter outWriter;//поток для потока
	private PrintStream outStream;//поток для потока
	private String outString;//поток для потока
	private StringBuffer outStringBuffer;//поток для потока
	
	private PrintWriter outMainWriter;//поток для потока
	private PrintStream outMainStream;//поток для потока
	private String outMainString;//поток для потока
	private StringBuffer outMainStringBuffer;//поток для потока
		
	//метки логированиях
	private final String METKA_TO_HOST="==> "; //на host
	private final String METKA_FROM_HOST="<== "; //от host
	private final String METKA_THREAD="[!] "; //thread
	private final String METKA_ERROR="[e] "; //error
	private final String SEPORATOR="\n"; //разделитель при логировании

	private final int GET_FILE_ASCII_TO_VAR=1;//метод getFileASCIIToVar
	private int method=0;//метод потока
	private String nameFtpThread;//имя thread
					
	//форматирование времени
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
	/**
	 * Конструктор экземпляра класса.
	 */
	 
	public FtpThread(ThreadGroup threads, String nameFtpThread) {
		super(threads,nameFtpThread);
		this.nameFtpThread=nameFtpThread;
		ftp=new FtpBean();// создаем экземпляр FtpBean
		num_of_bytes=0;//сброс счетчика передаваемых байтов
		// Default sinks write into in-memory buffers nothing reads back, so log output is
		// discarded until real streams are set.
		outWriter=new PrintWriter(new StringWriter());//пустой по умолчанию
		outStream=new PrintStream(new ByteArrayOutputStream());//пустой по умолчанию
		// Null disables string logging; setting an empty string enables it, and getLogString then
		// returns everything logged so far.
		outString=null;
		outStringBuffer=new StringBuffer();
		error=new StringBuffer();//признак ошибки, пока не задан внешний link
		active=false;
	}
	
	/**
	 * Вернем имя thread
	 *
	 * @return       String имя thread
	 */
	 
	public String getNameFtpThread() {
		return nameFtpThread;
	}
					
				
	/**
	 * Метод исполнения потока {@link Thread}
	 *
	 * @return       void
	 */
	 	
	public void run()  {
		
		
		
		if (addedDebug) {
			//логируем
			StringBuffer line=new StringBuffer();
			if (addedMetki) line.append(METKA_THREAD);
			line.append("Thread start");
			log(line);
		}
		
		
		try{
			
			// The work runs only while the error buffer is still empty, so a linked buffer that
			// already holds text makes the thread connect and disconnect without transferring
			// anything.
			boolean result_connected=connect(host, user, password);
			if (!isError()) {
				// With method still 0, no getFileASCIIToVar overload has been called, so the
				// thread only connects and closes.
				switch (method) {
					case GET_FILE_ASCII_TO_VAR:
						getFileASCIIToVarWork();break;
					default:break;
				}//switch
			}//if
			// Close only after a successful connect; a failed or skipped connect leaves nothing to
			// disconnect.
			if (result_connected&&(ftp!=null)) {
				close();//закрываем соединение с FTP
			}
			if (addedDebug) {
				StringBuffer line=new StringBuffer();
				if (addedMetki) line.append(METKA_THREAD);
				line.append("Thread end");
				log(line);
			}
		
		}catch(Exception e)	{
			if (addedDebug) {
				StringBuffer line=new StringBuffer();
				if (addedMetki) line.append(METKA_ERROR);
				line.append("Error execute thread");
				log(line);
				if (addedMetki) {
					// With tags on, the exception goes out with the error tag in front; without
					// tags, log(Throwable) writes its plain toString().
					log(new StringBuffer(METKA_ERROR).append(e.toString()).toString());
				} else {
					log(e);
				}
			} else{
				log(e);
			}
			
			// Any non-empty text in this buffer means failure; "true" is appended each time, so
			// one failing run leaves "truetrue" if close also fails.
			error.append("true");//сообщаем об ошибке!
		}
		//обнуляем признак работы
		active=false;	
	
	}
	
    public void finalize() throws Throwable {
    	// Logged when the garbage collector finalizes the object, which may happen late or never.
    	log(new StringBuffer("Destroy ftpThread (").append(nameFtpThread).append(")").toString());
    	super.finalize();
    }
	
    public void close() {
	
		try{
			if (addedDebug) {
				StringBuffer line=new StringBuffer();
				if (addedMetki) line.append(METKA_TO_HOST);
				line.append("Try disconnect");
				log(line);
			}
	
			ftp.close();
	
			if (addedDebug) {
		
				StringBuffer line=new StringBuffer();
				if (addedMetki) line.append(METKA_FROM_HOST);
				line.append(new StringBuffer("Disconnect host: ").append(host).toString());
				log(line);
			}
		}catch(Exception e){
			if (addedDebug) {
			
				StringBuffer line=new StringBuffer();
				if (addedMetki) line.append(METKA_ERROR);
				line.append("Error disconnect");
				log(line);
				if (addedMetki) {
					log(new StringBuffer(METKA_ERROR).append(e.toString()).toString());
				} else {
					log(e);
				}
				
			} else  {
				log(e);
			}	
			error.append("true");//сообщаем об ошибке!
		}
	
    }
    
    public void setHost(String host) {
    	this.host=host;
    }
        
    public void setUser(String user) {
    	this.user=user;
    }

    public void setPassword(String password) {
    	this.password=password;
    }
        
	
	/**
	 * Соединяемся с FTP сервером. 
	 *
	 * @param		host хост FTP
	 * @param		user пользователь
	 * @param		password пароль
	 * @return	    boolean
	 */
				
	public boolean  connect(String host, String user, String password) {
		//переменная результата
		boolean result=false;
		try	{
			// Without a host no connection is tried; the error is recorded and false is returned.
			if (host==null) {
				error.append("true");
				log("ERROR: Host not assign");
				return result;
			} 
			// A null or empty user falls back to anonymous login, and a null password to an empty
			// one.
			if ((user==null)||(user.equals(""))) 
				user="anonymous";//устанавливаем user
			
			if (password==null)	
				password="";//устанавливаем password
			if (addedDebug) {
				StringBuffer line=new StringBuffer();
				if (addedMetki) line.append(METKA_TO_HOST);
				line.append(new StringBuffer("Try connect to host: ").append(host).toString());
				log(line);
			}
	
			//соединяемся с хоcтом
			ftp.ftpConnect(host, user, password);
	
			if (addedDebug) {
				StringBuffer line=new StringBuffer();
				if (addedMetki) line.append(METKA_FROM_HOST);
				line.append(new StringBuffer("Connect to host: ").append(host).toString());
				log(line);
			}			
			
			result=true;
		
		}catch(Exception e)	{
			if (addedDebug) {
				StringBuffer line=new StringBuffer();
				if (addedMetki) line.append(METKA_ERROR);
				line.append("Connect to host fail");
				
				log(line);
				if (addedMetki) {
					log(new StringBuffer(METKA_ERROR).append(e.toString()).toString());
				} else {
					log(e);
				}
			} else  {
				log(e);
			}	
			error.append("true");//сообщаем об ошибке!
		}
		//возвращаем результат
		
		return result;
		
	}
	
	/**
	 * Закачать файл с FTP.<br>
	 * Метод не ждет окончания передачи файла.
	 * Метод запускается в отдельном потоке поэтому передавать ему в качестве
	 * значение следует {@link StringBuffer} фиксированного размера для получения
	 * результатов выполнения работы потока.<br> 
	 *
	 * @param		result переменная для возврата результата
	 * @param		nameFile имя файла на FTP
	 * @return	    void
	 */

	public void getFileASCIIToVar(StringBuffer result, String nameFile) {
		getFileASCIIToVar(result, nameFile,SEPORATOR,null);
    }
	
	/**
	 * Закачать файл с FTP.<br>
	 * Метод не ждет окончания передачи файла.
	 * Метод запускается в отдельном потоке поэтому передавать ему в качестве
	 * значение следует {@link StringBuffer} фиксированного размера для получения
	 * результатов выполнения работы потока.<br> 
	 *
	 * @param		result переменная для возврата результата
	 * @param		nameFile имя файла на FTP
	 * @param		seporator разделитель строк
	 * @return	    void
	 */

	public void getFileASCIIToVar(StringBuffer result, String nameFile, String seporator) {
		getFileASCIIToVar(result, nameFile,seporator,null);
    }
    /**
	 * Закачать файл с FTP.<br>
	 * Метод не ждет окончания передачи файла.
	 * Метод запускается в отдельном потоке поэтому передавать ему в качестве
	 * значение следует {@link StringBuffer} фиксированного размера для получения
	 * результатов выполнения работы потока.<br> 
	 *
	 * @param		result переменная для возврата результата
	 * @param		nameFile имя файла на FTP
	 * @param		seporator разделитель строк
	 * @param		encoding кодировка
	 * @return	    void
	 */

	public void getFileASCIIToVar(StringBuffer result, String nameFile, String seporator, String encoding) {
		
		// Set before start() so that isActive() is already true when this call returns, before the
		// worker thread has begun.
		active=true;//устанавливаем признак работы потока
		// These fields are assigned before start(), so run() sees them; changing them afterwards
		// races with the worker.
		this.result=result;
		this.nameFile=nameFile;
		this.seporator=seporator;
		this.encoding=encoding;
		method=GET_FILE_ASCII_TO_VAR;//выбираем метод
		//запускаем выполнение потока
		start();
    }
			
	
	/**
	 * Закачать файл с FTP.<br>
	 * Рабочий метод 
	 *
	 * @return	    void
	 */
				
	private void getFileASCIIToVarWork() {
		try{
			
			// The counter is reset here, not in byteRead, so each transfer reports only its own
			// bytes.
			num_of_bytes=0;//сбрасываем счетчик
			
			ftp.setFtpEncoding(encoding);//устанавливаем кодировку
						
			if (addedDebug) {
				StringBuffer line=new StringBuffer();
				if (addedMetki) line.append(METKA_TO_HOST);
				line.append(new StringBuffer("Try transfer file: ").append(nameFile).toString());
				log(line);
			}	
			
			// The caller's buffer is emptied first; if getAsciiFile throws, it stays empty and the
			// error buffer is set.
			result.setLength(0);//очищаем результат
			result.append(ftp.getAsciiFile(nameFile, seporator));
			if (addedDebug) {
				
				StringBuffer line=new StringBuffer();
				if (addedMetki) line.append(METKA_FROM_HOST);
				line.append("Transfer ");
				// When no byteRead or byteWrite calls arrived during the transfer, the size is
				// taken from the result text in characters, e.g. "ab\ncd" with "\n" as separator
				// is reported as 5 bytes.
				if (num_of_bytes==0) {
					line.append(new StringBuffer(String.valueOf(result.length())).append(" bytes").toString());
				} else {
					line.append(new StringBuffer(String.valueOf(num_of_bytes)).append(" bytes").toString());
				}
				
				log(line);
			}	
				
		}catch(Exception e)	{
			if (addedDebug) {
				StringBuffer line=new StringBuffer();
				if (addedMetki) line.append(METKA_ERROR);
				line.append("Error transfer file");
				log(line);
				if (addedMetki) {
					log(new StringBuffer(METKA_ERROR).append(e.toString()).toString());
				} else {
					log(e);
				}
			} else  {
				log(e);
			}	
				
			
			error.append("true");//сообщаем об ошибке!
		}
	}

	/**
	 * Устанавливаем режим логирования
	 *
	 * @param       on on=true - используем режим логирования
	 * @return	    void
	 */			
				
	public void setAddedDebug(boolean on) {
		addedDebug=on;
	}
  
  
	/**
	 * @return    логирование журналла
	 */			
  
	public boolean getAddedDebug() {
		return addedDebug;
	}
	
	/**
	 * Устанавливаем пометки при логировании
	 *
	 * @param       on on=true - используем пометки при логировании
	 * @return	    void
	 */			
  
	public void setAddedMetki(boolean on) {
		addedMetki=on;
	}
  
	/**
	 * @return    пометки при логировании
	 */			
  
	public boolean getAddedMetki() {
		return addedMetki;
	}

	/**
	 * Логирование
	 * @return PrintWriter поток
	 */			
	
	
	public PrintWriter getLogWriter() throws Exception {
		return outWriter;
	}

	public void setLogWriter(PrintWriter out) throws Exception {
		outWriter=out;
	}


	/**
	 * Логирование
	 * @return PrintStream поток
	 */			
	
	
	public PrintStream getLogStream() throws Exception {
		return outStream;
	}

	public void setLogStream(PrintStream out) throws Exception {
		outStream=out;
	}

	/**
	 * Логирование<br>
	 * Вывод протокола сконструирован следующим образом:
	 * new StringBuffer().append(outString).append(protocolText);
	 * @return String поток
	 */			
	
	
	public String getLogString() throws Exception {
		return outString;
	}

	public void setLogString(String out) throws Exception {
		outString=out;
	}


	/**
	 * Логирование<br>
	 * @return StringBuffer поток
	 */			
	
	
	public StringBuffer getLogStringBuffer() throws Exception {
		return outStringBuffer;
	}

	public void setLogStringBuffer(StringBuffer out) throws Exception {
		outStringBuffer=out;
	}
	
	/**
	 * Переустановка при логировании 
	 */						
	public void setLogMainWriter(PrintWriter out) throws Exception {
		outMainWriter=out;
	}

	public void setLogMainStream(PrintStream out) throws Exception {
		outMainStream=out;
	}

	public void setLogMainString(String out) throws Exception {
		outMainString=out;
	}

	public void setLogMainStringBuffer(StringBuffer out) throws Exception {
		outMainStringBuffer=out;
	}
	
	
	/**
	 * Установим приоритет потока
	 * @param  priority приоритет
	 */						
	
	public void setPriorityThread (int priority) {
		// Thread.setPriority rejects values outside MIN_PRIORITY..MAX_PRIORITY with
		// IllegalArgumentException.
		this.setPriority (priority);
	}
	
	/**
	 * Поток в данный момент выполняет работу
	 * @return boolean
	 */
	public boolean isActive () {
		return active;
	}
    
	/**
	 * Установим внешний link на error
	 * @param   error link
	 */
	public void setLinkError (StringBuffer error) {
		// The caller's buffer replaces the internal one, so errors from this thread become visible
		// to the caller through it.
		this.error=error;
    }			
			
    /**
     * Проверка на наличие ошибки
     * @return boolean
     */
    
	private boolean isError() {
		// A null buffer counts as no error, but the error.append calls elsewhere need a non-null
		// buffer.
		if (error==null) return false;
    	if (error.length()==0) { 
    		return false;
    	}
        return true;
	}

	/**
	 * Методы для протоколирования действий
	 */
				
	
	public void log(String message){
					
		// Every non-null sink gets the same line, stamped with the time and the thread name; the
		// Main sinks are a second set filled in the same way.
		if (outWriter!=null) {
			//пишем в поток
			outWriter.println(new StringBuffer(dateFormat.format(new Date()))
			    .append("[")
    			.append(nameFtpThread)
			    .append("]: ")
				.append(message)
				.toString());
		}

		if (outStream!=null) {
			//пишем в поток
			outStream.println(new StringBuffer(dateFormat.format(new Date()))
			    .append("[")
    			.append(nameFtpThread)
			    .append("]: ")
			    .append(message)
			    .toString());
		}
							
		if (outStringBuffer!=null) {
			//пишем в поток
			outStringBuffer.append(new StringBuffer(dateFormat.format(new Date()))
			    .append("[")
    			.append(nameFtpThread)
			    .append("]: ")
			    .append(message)
    			.append(SEPORATOR)
			    .toString());
		}

		if (outString!=null) {
			//пишем в поток
			outString=new StringBuffer(outString).append(dateFormat.format(new Date()))
				.append("[")
				.append(nameFtpThread)
			    .append("]: ")
			    .append(message)
    			.append(SEPORATOR)
			    .toString();
		}


		if (outMainWriter!=null) {
			//пишем в поток
			outMainWriter.println(new StringBuffer(dateFormat.format(new Date()))
			    .append("[")
    			.append(nameFtpThread)
			    .append("]: ")
				.append(message)
				.toString());
		}

		if (outMainStream!=null) {
			//пишем в поток
			outMainStream.println(new StringBuffer(dateFormat.format(new Date()))
			    .append("[")
    			.append(nameFtpThread)
			    .append("]: ")
			    .append(message)
			    .toString());
		}
							
		if (outMainStringBuffer!=null) {
			//пишем в поток
			outMainStringBuffer.append(new StringBuffer(dateFormat.format(new Date()))
			    .append("[")
    			.append(nameFtpThread)
			    .append("]: ")
			    .append(message)
    			.append(SEPORATOR)
			    .toString());
		}

		if (outMainString!=null) {
			//пишем в поток
			outMainString=new StringBuffer(outMainString).append(dateFormat.format(new Date()))
				.append("[")
				.append(nameFtpThread)
			    .append("]: ")
			    .append(message)
    			.append(SEPORATOR)
			    .toString();
		}

		
	}

	public void log(StringBuffer sb){
		// Null messages are ignored rather than logged as "null".
		if (sb!=null) log(sb.toString());
		
	}
	
	public void log(Throwable e){
		if (e!=null) log(e.toString());
	}
	//-------------------------------------------------------------------
	/* 
	 * Interface implementation
	 */
	
	/**
	 * Количество переданных байтов
	 * 
	 * @param       bytes	количество байт (обычно 1)
	 * @return	    void
	 */			
	public void byteRead (int bytes) {
		// Reads and writes share one long counter, so the logged total covers both directions, and
		// a long holds far more than an int sum could.
		num_of_bytes=num_of_bytes+bytes;
	}
	
	/**
	 * Количество переданных байтов
	 * 
	 * @param       bytes	количество байт (обычно 1)
	 * @return	    void
	 */			
	public void byteWrite (int bytes) {
		num_of_bytes=num_of_bytes+bytes;
	}
	
	
}
