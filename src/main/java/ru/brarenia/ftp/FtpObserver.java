package ru.brarenia.ftp;

/**
 *  Интерфейс наблюдения за передачей байтов по FTP.<br>
 *  Значащие методы: {@link #byteRead}, {@link #byteWrite}.<br>
 *
 * @see 		FtpBean
 * @see			FtpObserver
 * @see			FtpReplyResourceBundle
 * @see			FtpThread
 */

public interface FtpObserver {

	/**
	 * Количество переданных байтов.<br>
	 * Используется FTP для фиксирования количества считанных байтов. 
	 *
	 * @param       bytes	количество байт (обычно 1)
	 * @return	    void
	 */			
	public void byteRead(int bytes);
	
	/**
	 * Количество переданных байтов.<br>
	 * Используется FTP для фиксирования количества записанных байтов. 
	 *
	 * @param       bytes	количество байт (обычно 1)
	 * @return	    void
	 */					
	public void byteWrite(int bytes);
		
	
}
