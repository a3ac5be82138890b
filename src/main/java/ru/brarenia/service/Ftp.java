/*
 * Service whose thread group and FTP thread both come from the FtpBufferPool created with each
 * instance.
 */
package ru.brarenia.service;

import ru.brarenia.ftp.FtpBufferPool;
import ru.brarenia.ftp.FtpThread;

public class Ftp extends Service {
    FtpBufferPool ftp = new FtpBufferPool();
    
    public ThreadGroup getThreads(){
        return this.ftp.getThreads();
    }
    
    public FtpThread getFtpThread(){
        return this.ftp.getFtpThread();
    }
}
