/*
 * Writes one parsed avtootvet generation into the database inside a single transaction. run()
 * opens a connection, turns off auto-commit, loads nine reference tables into in-memory Vectors,
 * then walks the generation group by group, channel by channel and entry by entry, resolving or
 * creating the ids each row needs and updating that row's generation record. Most getId helpers
 * follow one pattern: search the cached Vector, and on a miss insert a row, reload the whole
 * Vector and search again. Every helper reports failure through the shared error flag, and run()
 * commits only if that flag is still false at the end; otherwise it rolls back. SQL text and
 * optional fragments come from propSaveToDB by key, and log lines go to whichever writer, stream
 * and buffer sinks are set.
 */
package ru.brarenia.avtootvet;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import ru.brarenia.date.Calendar;
import ru.brarenia.service.VcmWorkDS;
import ru.brarenia.sql.ds.ConnectionImpl;
import ru.brarenia.sql.rowset.CachedRowSet;
import ru.brarenia.sql.rowset.CachedRowSet_;
import ru.brarenia.util.Properties;
import ru.brarenia.util.StringUtils;
import ru.brarenia.util.Type;

public class SaveToDB implements Runnable 
{
  private final boolean DEBUG = false;
  /**
   * Bound as the third parameter when getIdIVC inserts a missing IVC row, after the IVC name bound
   * twice; no other code reads it.
   */
  private final String NUMBER_ROADWAY      = "76";
  /**
   * These are property keys, not SQL. Each is resolved through propSaveToDB.getString with a null
   * default, and a null result makes the calling step log the key, set error and give up, which
   * ends in a rollback.
   */
  private final String SQL_UPDATE_SPGENAVTOOTVET    = "sql.update.spGenAvtootvet";
  private final String SQL_UPDATE_SPAVTOOTVET       = "sql.update.spAvtoovet";
  private final String SQL_UPDATE_SPGENAVTOOTVET_2  = "sql.update.spGenAvtootvet2";
  /**
   * Each PARAM_* key yields an SQL fragment that replaces the matching ID_* placeholder in the
   * spGenAvtootvet2 template. When the value for that slot is absent, the placeholder is replaced
   * by an empty string and no parameter is bound. A fragment and its bind parameter therefore
   * appear or disappear together, and parameter order follows placeholder order.
   */
  private final String PARAM_IDGENSTSTUSABONENT = "param.idGenStatusAbonent";
  private final String ID_IDGENSTSTUSABONENT = "<idGenStatusAbonent>";
  private final String PARAM_IDTYPEABONENT = "param.idTypeAbonent";
  private final String ID_IDTYPEABONENT = "<idTypeAbonent>";
  private final String PARAM_T1            = "param.t1";
  private final String ID_T1               = "<t1>";
  private final String PARAM_T2            = "param.t2";
  private final String ID_T2               = "<t2>";
  private final String PARAM_T3            = "param.t3";
  private final String ID_T3               = "<t3>";
  private final String PARAM_T4            = "param.t4";
  private final String ID_T4               = "<t4>";
  private final String PARAM_T5            = "param.t5";
  private final String ID_T5               = "<t5>";
  private final String PARAM_T6            = "param.t6";
  private final String ID_T6               = "<t6>";
  private final String PARAM_T7            = "param.t7";
  private final String ID_T7               = "<t7>";
  private final String PARAM_T8            = "param.t8";
  private final String ID_T8               = "<t8>";
  private final String PARAM_LOGICGROUP    = "param.logicGroup";
  private final String ID_LOGICGROUP       = "<logicGroup>";
  /**
   * Used only after the whole generation has been written without error: first the end-date update
   * with a date parameter, then the delete whose affected-row count is logged.
   */
  private final String SQL_UPDATE_SPAVTOOTVET_ENDDATE = "sql.update.spAvtootvetEndDate";
  private final String SQL_DELETE_SPGENAVTOOTVET      = "sql.delete.spGenAvtootvet";
  private final String SQL_INSERT_SPIVC            = "sql.insert.spIVC";
  private final String SQL_INSERT_SPAVTOOTVET      = "sql.insert.spAvtootvet";
  /**
   * Fragment and placeholder pairs for the avtootvet insert. getIdAvtootvet fills <idIVC> and
   * <nameIVC> from these keys only when an IVC id is supplied; otherwise it blanks both.
   */
  private final String PARAM_NAME_IDIVC            = "param.nameIVC";
  private final String NAME_IVC                    = "<nameIVC>";
  private final String PARAM_IDIVC                 = "param.idIVC";
  private final String ID_IDIVC                    = "<idIVC>";
  private final String SQL_INSERT_SPTYPEGROUP      = "sql.insert.spTypeGroup";
  private final String SQL_INSERT_SPGENTYPEGROUP   = "sql.insert.spGenTypeGroup";
  private final String SQL_INSERT_SPGENGROUPCHANNEL= "sql.insert.spGenGroupChannel";
  private final String SQL_INSERT_SPGENCHANNEL     = "sql.insert.spGenChannel";
  private final String SQL_UPDATE_SPAVTOOTVET_BEGINDATE = "sql.update.spAvtootvetBeginDate";  
  private final String SQL_INSERT_SPGENAVTOOTVET   = "sql.insert.spGenAvtootvet";
  private final String SQL_INSERT_SPGENSTATUS      = "sql.insert.spGenStatus";
  private final String SQL_INSERT_SPTYPEABONENT    = "sql.insert.spTypeAbonent"; 

  /**
   * Select statements run by the load* methods to rebuild each cached Vector. They run once before
   * the generation is processed and again after every insert into the matching table.
   */
  private final String SQL_SELECT_SPIVC            = "sql.select.spIVC";
  private final String SQL_SELECT_SPAVTOOTVET      = "sql.select.spAvtootvet";
  private final String SQL_SELECT_SPGENAVTOOTVET   = "sql.select.spGenAvtootvet";
  private final String SQL_SELECT_SPGENCHANNEL     = "sql.select.spGenChannel";

  private final String SQL_SELECT_SPGENGROUPCHANNEL= "sql.select.spGenGroupChannel";
  private final String SQL_SELECT_SPGENSTATUS      = "sql.select.spGenStatus";  
  private final String SQL_SELECT_SPGENTYPEGROUP   = "sql.select.spGenTypeGroup"; 
  private final String SQL_SELECT_SPTYPEABONENT    = "sql.select.spTypeAbonent"; 
  private final String SQL_SELECT_SPTYPEGROUP      = "sql.select.spTypeGroup"; 

  /**
   * Update run by updateNameAndCommentAvtootvet, bound as name, comment and avtootvet id in that
   * order.
   */
  private final String SQL_UPDATE_SPAVTOOTVET_NAME_AND_COMMENT = "sql.update.spAvtootvet.NameAndComment";




  /**
   * Fixed IVC name passed to getIdIVC in run(). It is looked up in column 2 of spAvtootvetIVC and
   * inserted when absent, independently of the IVC string read from the generation.
   */
  private String AVTOOTVET_IVC            = "CBEPД";

  /**
   * Source of every connection and query. run() stops at once when it is null, and the same
   * instance executes both the transactional updates and the reference-table selects.
   */
  private VcmWorkDS vcmWorkDS = null;
  
  /**
   * Raw generation handed to ParsingGeneration. run() rejects it when it is null or empty, before
   * touching the database.
   */
  private Vector generation  = null;
    
  /**
   * Caller-owned buffer. "error" is appended only on failure paths, possibly several times in one
   * run, and run() never clears it. Any run that ends with error set therefore leaves at least one
   * entry here.
   */
  private StringBuffer  errorSave = null;

  /**
   * Optional log sinks, any of which may be null. log() writes to each one that is set, and run()
   * passes all three to ParsingGeneration, so they need to be set before the thread starts.
   */
  private PrintWriter outWriter       = null;
  private PrintStream outStream       = null;
  private StringBuffer outStringBuffer= null;

  /**
   * Pattern for the timestamp prefix of every log line. It ends with a space, so log() output has
   * a space before the ": " separator.
   */
  private SimpleDateFormat dateFormat      = null;

  /**
   * In-memory copies of reference tables, each a Vector of row Vectors filled by execSQLToVector.
   * Lookups address columns 1-based, return column 1 as the id, and match on column 2 (and column
   * 3 for the two-key tables). Each Vector is replaced wholesale by its load* method after an
   * insert.
   */
  private Vector spTypeGroup               = null;
  private Vector spGenTypeGroup            = null; 
  private Vector spGenGroupChannel         = null; 
  private Vector spGenChannel              = null; 
  private Vector spGenStatus               = null;   
  private Vector spTypeAbonent             = null; 
  private Vector spAvtootvet               = null;
  private Vector spGenAvtootvet            = null;
  private int posInVectorSpAvtootvet = 0;
  /**
   * Cached IVC rows used by getIdIVC. It is loaded first, because run() resolves the IVC id before
   * any other id.
   */
  private Vector spAvtootvetIVC      = null;

  /**
   * True while run() is executing; isActive() lets another thread poll it.
   */
  private boolean active = false;
  /**
   * Shared failure flag. It is reset at the start of run(), set by any helper that fails, checked
   * after nearly every step, and decides between commit and rollback. Once set it is never cleared
   * during a run, so the load* methods also report false from then on.
   */
  private boolean error  = false;
  
  /**
   * Total entry count reported by ParsingGeneration; together with currentAvtootvet it forms the
   * progress text of getInfoWork().
   */
  private int countAvtootvet = 0;
  /**
   * Incremented once per entry in the innermost loop, before that entry's ids are resolved, so it
   * also counts an entry whose processing then fails.
   */
  private int currentAvtootvet = 0;
  
  /**
   * Counts new generation rows created by getIdGenAvtootvet; it is logged as the number of new
   * avtootvets after a successful delete.
   */
  private int addedAvtootvet = 0;

  //Properties
  private Properties propSaveToDB = null;

  /**
   * Helper whose replace and replaceAll calls carry out the placeholder substitutions and the
   * comment cleanup.
   */
  private StringUtils su = new StringUtils();


  /**
   * Only stores its arguments. The null and empty checks happen in run(), and the log sinks must
   * be attached separately through the setters.
   */
  public SaveToDB(  VcmWorkDS vcmWorkDS,
                    Vector generation,
                    StringBuffer errorSave,
                    Properties propSaveToDB)
  {
    this.vcmWorkDS = vcmWorkDS;
    this.generation = generation;
    this.errorSave  = errorSave;

    this.propSaveToDB = propSaveToDB;


    //Формат даты и времени для журнала
    this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
    
    
  }  
  

  /**
   * Runs the whole save on the calling thread. The order is: validate inputs, open a connection,
   * turn off auto-commit, load all reference tables, run the initial generation update, resolve
   * the IVC and its avtootvet, walk the groups, channels and entries, then set end dates and
   * delete. The transaction commits only when error is still false and rolls back otherwise or on
   * an exception. A connection that was obtained is closed in the finally block.
   */
  public void run()
  {
    // Reset per run so the object can be run again; errorSave, by contrast, keeps whatever earlier
    // runs appended.
    active = true;
    error  = false;

    log("Thread start");
    System.out.println("\n\n\n T H R E A D  E N T E R\n\n");

    // These three checks happen before any connection is opened, so a rejected input never leaves
    // an open transaction.
    if(vcmWorkDS == null)
    {
      error = true;
      this.errorSave.append("error");
      log("[e]ERROR:");
      log("[e]VcmWork DataSource = null!");
    }
    else
    if(generation == null)
    {
      error = true;
      this.errorSave.append("error");
      log("[e]ERROR:");
      log("[e]Generation = null!");
    }
    else
    if(generation.size() == 0)
    {
      error = true;
      this.errorSave.append("error");
      log("[e]ERROR:");
      log("[e]Generation is empty!");
    }
    else
    {

      ConnectionImpl con = null;

      String sql = "";
      String str = "";

      try
      {
          //Внимание!
          //Данный класс должен работать на строках!
          //(Могут быть буквы...)

          //START_________________________________________________________________
          //Начало транзакции

          CachedRowSet crs = new CachedRowSet();
          // The row set is both handed to getConnection and bound to the returned connection. The
          // same crs is then reused for every update in this run, with setSQL called before each
          // new statement.
          con = vcmWorkDS.getConnection(crs);
          crs.setConnection(con);

          // A null connection or an error recorded on crs ends the run here, before auto-commit is
          // touched; the finally block still closes con if it is non-null.
          if( (con == null) || crs.isError() )
          {
            error = true;
            this.errorSave.append("error");
            log("[e]ERROR:");
            log("[e]No connect to vcmWorkDS!");


            if(crs.isError())
            {
              log(crs.getException());
            }


          }
          else
          {
          
            //START_TRANSACTION_____________________________________
            //Отключение режима AutoCommit (начало транзакции)
            con.setAutoCommit(false);
  
  
            //Блок загрузки справочников
            //Загрузка сведений:
            if(!  (loadSpAvtootvetIVC()
                   && loadSpTypeGroup()
                   && loadSpGenTypeGroup()
                   && loadSpGenGroupChannel()
                   && loadSpGenChannel()
                   && loadSpGenStatus()
                   && loadSpTypeAbonent()
                   && loadSpAvtootvet()
                   && loadSpGenAvtootvet()
                  )
               )
            {
              //Ошибка при загрузке
            }
            else
            {
  
              //Инициализация генерации с целью получения данных
              //в удобной форме.
              ParsingGeneration pg = 
                                    new ParsingGeneration
                                    (
                                     null,
                                     generation,
                                     null,
                                     null,
                                     null,
                                     null,
                                     null
                                    );
              // Read once, for progress reporting only. The sinks are attached to pg after this
              // call.
              countAvtootvet = pg.getCountAvtootvetInGeneration();
              // pg shares this object's sinks, so its messages are interleaved with this class's
              // log lines.
              pg.setLogStringBuffer(outStringBuffer);
              pg.setLogStream(outStream);
              pg.setLogWriter(outWriter);
  
              //Обновление таблицы генерации
  
              sql = propSaveToDB.getString(SQL_UPDATE_SPGENAVTOOTVET, null);
              // First write of the transaction: an update with no bound parameters, run before any
              // entry is processed. If its key is missing, the run rolls back without going
              // further into the generation.
              if(sql == null)
              {
                log("[e]Error: SQL \"" +
                      SQL_UPDATE_SPGENAVTOOTVET + "\" not found!");
                error = true;
              }
              else
              {
  
                crs.setSQL(sql);
                // A failed update goes through printErrorExecute, which sets error, so the rest of
                // the else-chain is skipped and the transaction rolls back.
                if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
                {
                  //Ошибка выполнения Update!
                  this.printErrorExecute(crs, "[e]Error: update SQL!");
                }
                else
                {
  
  
                  //IVC автоответчика из генерации

                  String avtootvetIVC = pg.getAvtootvetIVC();
  
                  // A null or blank IVC from the generation aborts the run. This string becomes
                  // the avtootvet name linked to the fixed IVC id resolved next.
                  if( (avtootvetIVC == null) || avtootvetIVC.trim().equals("") )
                  {
                    //Ошибка!
                    error = true;
                    this.errorSave.append("error");
                    log("[e]Error: Avtootvet IVC empty from generation!");
                  }
                  else
                  {
  
                    //IVC автоответчика
                    Integer idIVC = getIdIVC(AVTOOTVET_IVC, crs);
  
                    // Both conditions are tested because the helpers report failure through error.
                    // The empty branch means the run falls through to the rollback.
                    if( error || (idIVC == null) )
                    {
                      //Ошибка
                    }
                    else
                    {
  
                      //Id автоответчика IVC
                      Integer idAvtootvet = getIdAvtootvet(avtootvetIVC, idIVC, crs);
  
                      // idIVC was passed to getIdAvtootvet, so if this avtootvet is new, its
                      // insert fills the IVC fragments and binds the IVC id.
                      if( error || (idAvtootvet == null) )
                      {
                        //Ошибка
                      }
                      else
                      {
  
                        // Reset after the IVC and its avtootvet are resolved but before the first
                        // getIdGenAvtootvet call, so a generation row created by that call is
                        // already counted.
                        addedAvtootvet = 0;
  
                        //Id генерации автоответчика IVC
                        Integer idGenAvtootvet = getIdGenAvtootvet(idAvtootvet, crs);
                        System.out.println("idGenAvtootvet=" + idGenAvtootvet);
  
                        // A null here means getIdGenAvtootvet failed after setting error; the
                        // commit step then rolls back.
                        if( idGenAvtootvet == null )
                        {
                          //Ошибка
                        }
                        else
                        {
  
                          System.out.println("idGenAvtootvet=" + idGenAvtootvet);
                          //Обновление автоответчика
                          sql = propSaveToDB.getString(SQL_UPDATE_SPAVTOOTVET, null);
                          if(sql == null)
                          {
                            log("[e]Error: SQL \"" +
                                  SQL_UPDATE_SPAVTOOTVET + "\" not found!");
                            error = true;
                          }
                          else
                          {
                            // The update is bound to the generation id just resolved for the IVC's
                            // avtootvet.
                            crs.setSQL(sql);
                            crs.addParameter(idGenAvtootvet);
  
                            if( !vcmWorkDS.updateQuery(crs) || crs.isError() )
                            {
                              //Ощибка выполнения Update!
                              this.printErrorExecute(crs, "[e]Error: update SQL!");
                            }
                            else
                            {
    
  
  
                              //Разбор групп из генерации с целью заполения БД
                              //информацией об абоненте
    
                              int nmGroup = 1; //номер группы - порядковый
                              // Numbering trace for group names A, A, B. At i=1 the pair is group
                              // 1, channel 1. At i=2 the name repeats, giving group 1, channel 2.
                              // At i=3 the name changes, giving group 2, channel 1. Only adjacent
                              // names are compared, so A, B, A yields three separate group
                              // numbers.
                              int nmGroupChannel = 1; //номер канала в группе - порядковый
    
                              str = "";
                              Object obj = null;
    
  
                              // Used only to test that the T1..T8 values are Strings and the
                              // logical group is an Integer before casting.
                              Type tu = new Type();
  
                              // Reset before the loop so getInfoWork() reports progress for this
                              // run only.
                              currentAvtootvet = 0;
    
                              // Groups are numbered from 1 up to getCountGroupInGeneration(),
                              // which is re-evaluated on every pass.
                              for(int i=1; i <= pg.getCountGroupInGeneration(); i++)
                              {
    
    
                                str = pg.getGroupName(i);
                                // A null name stops the walk and, through error, the whole
                                // transaction.
                                if(str == null)
                                {
                                  //Ошибка при получении данных
                                  error = true;
                                  this.errorSave.append("error");
                                  log("[e]Error (run()): pg.getGroupName(" +
                                          i + ") = NULL");
                                  break;
                                }
    
                                // The first group keeps the initial numbers 1 and 1; each later
                                // group compares its name with the previous one.
                                if(i > 1)
                                {
                                  if( !str.equals(pg.getGroupName(i-1)) )
                                  {
                                    nmGroup++;
                                    nmGroupChannel = 1;
                                  }
                                  else
                                  {
                                    //Группы имеет одно имя, увеличиваем
                                    //номер канала
                                    nmGroupChannel++;
                                  }
                                }
    
                                //Имя группы = типу группы
                                Integer idTypeGroup = getIdTypeGroup(str, crs);
                                // The group name serves as the type-group key and is found in or
                                // inserted into spTypeGroup. Any failure leaves the group loop
                                // with error set.
                                if(error || (idTypeGroup == null))
                                {
                                  break;
                                }
    
                                // Ensures a generation type-group row exists for this type; the
                                // result is only checked for null.
                                Integer idGenTypeGroup = getIdGenTypeGroup(idTypeGroup, nmGroup, crs);
                                if(error || (idGenTypeGroup == null))
                                {
                                  break;
                                }
    
                                // The group-channel row is keyed by the type id and the running
                                // channel number within a run of same-named groups. Its id is the
                                // parent of every channel row created below.
                                Integer idGenGroupChannel = getIdGenGroupChannel(idTypeGroup, nmGroupChannel, crs);
                                if(error || (idGenGroupChannel == null))
                                {
                                  break;
                                }
    
    
                                //Начало разбора канала
                                //Каналы начинаются со второй позиции, номер канала = j-1
                                for(int j=2; j <= pg.getCountChannelInGroup(i)+1; j++)
                                {
    
                                  // pg addresses channels by position j, starting at 2, while the
                                  // stored channel number is j-1. With three channels, j runs 2,
                                  // 3, 4 and the rows get numbers 1, 2, 3.
                                  Integer idGenChannel = getIdGenChannel(idGenGroupChannel, j-1, crs);
    
                                  if(error || (idGenChannel == null))
                                  {
                                    break;
                                  }
    
                                  // Entries within the channel are numbered from 1, and k is
                                  // passed to every pg accessor together with i and j.
                                  for(int k=1; k <= pg.getCountAvtootvetInChannel(i, j); k++)
                                  {
                                  
                                    currentAvtootvet++;
    
                                    // The single-argument overload passes a null IVC id, so an
                                    // unknown number is inserted with both IVC placeholders
                                    // blanked.
                                    idAvtootvet = getIdAvtootvet(pg.getAvtootvetNumber(i, j, k), crs);
    
                                    if(idAvtootvet != null)
                                    {
                                      // Creates the generation row for this avtootvet if none is
                                      // cached, which also updates its begin date and counts it in
                                      // addedAvtootvet.
                                      idGenAvtootvet = getIdGenAvtootvet(idAvtootvet, crs);
                                      if(idGenAvtootvet != null)
                                      {
                                        //Получение данных
                                        //
                                        //Статус абонента
                                        str = pg.getAvtootvetStatus(i, j, k);
    
                                        //Тип абонента
                                        Integer idTypeAbonent = null;
                                        // For a value like "[X,Y]", the type is the text after the
                                        // last comma up to the final character, "Y", and the
                                        // status is the text from index 1 to the first comma, "X".
                                        // A value with no comma makes the status substring throw,
                                        // and the outer catch turns that into a rollback. Values
                                        // of length 0 or 1 skip the split, and a non-empty one is
                                        // used whole as the status.
                                        if( (str != null) && (str.length() > 1) )
                                        {
                                          //Получение id типа абонента
                                          String strAbonentType = str.substring(str.lastIndexOf(",") + 1, str.length() - 1);
                                          // The type is resolved before the status. An error here
                                          // leaves only the entry loop, and the error checks after
                                          // it carry the break out of the channel and group loops.
                                          idTypeAbonent = getIdTypeAbonent(strAbonentType, crs);
                                          if(error)
                                          {
                                            break;
                                          }
                                          //Возврат на место статуса
                                          str = str.substring(1, str.indexOf(","));
                                        }
    
                                        //Статус абонента
                                        Integer idStatusAbonent = null;
                                        // A null or empty status leaves idStatusAbonent null,
                                        // which later drops the status fragment and its parameter
                                        // from the update.
                                        if( (str != null) && (str.length() > 0) )
                                        {
                                          idStatusAbonent = getIdStatusAbonent(str, crs);
                                        }
    
                                        if(error)
                                        {
                                          break;
                                        }
    
    
                                        //Поля T1..T8 и логическая группа
    
                                        obj = pg.getAvtootvetT1(i, j, k);
                                        // Each T value is kept only when pg returns a String.
                                        // Anything else, including null, leaves the slot null, so
                                        // its fragment is left out of the update.
                                        String T1 = null;
                                        if( (obj != null) &&
                                             tu.isString(obj))
                                        {
                                          T1 = (String)obj;
                                        }
    
                                        obj  = pg.getAvtootvetT2(i, j, k);
                                        // servFilial defaults to 0 and becomes 1 only when T2 is
                                        // exactly the string "S". Unlike the T fields, it is
                                        // always bound.
                                        Integer servFilial = new Integer(0);
                                        String T2 = null;
                                        if( (obj != null) &&
                                             tu.isString(obj)
                                          )
                                        {
                                          if  (obj.equals("S") )
                                          {
                                            servFilial = new Integer(1);
                                          }
                                          T2 = (String)obj;
                                        }
    
                                        obj = pg.getAvtootvetT3(i, j, k);
                                        String T3 = null;
                                        if( (obj != null) &&
                                             tu.isString(obj))
                                        {
                                          T3 = (String)obj;
                                        }
    
                                        obj = pg.getAvtootvetT4(i, j, k);
                                        String T4 = null;
                                        if( (obj != null) &&
                                             tu.isString(obj))
                                        {
                                          T4 = (String)obj;
                                        }
    
                                        obj = pg.getAvtootvetT5(i, j, k);
                                        String T5 = null;
                                        if( (obj != null) &&
                                             tu.isString(obj))
                                        {
                                          T5 = (String)obj;
                                        }
    
                                        obj = pg.getAvtootvetT6(i, j, k);
                                        String T6 = null;
                                        if( (obj != null) &&
                                             tu.isString(obj))
                                        {
                                          T6 = (String)obj;
                                        }
    
                                        obj = pg.getAvtootvetT7(i, j, k);
                                        String T7 = null;
                                        if( (obj != null) &&
                                             tu.isString(obj))
                                        {
                                          T7 = (String)obj;
                                        }
    
                                        obj = pg.getAvtootvetT8(i, j, k);
                                        String T8 = null;
                                        if( (obj != null) &&
                                             tu.isString(obj))
                                        {
                                          T8 = (String)obj;
                                        }
    
                                        obj = pg.getAvtootvetLogicalGroup(i, j, k);
                                        // Only an Integer logical group is kept; any other value
                                        // leaves it null and its placeholder blank.
                                        Integer logicalGroup = null;
                                        if( (obj != null) &&
                                             tu.isInteger(obj))
                                        {
                                          logicalGroup = (Integer)obj;
                                        }
    
    
    
                                        //запись данных
                                        //------------------------------------_____
                                        sql =  propSaveToDB.getString(SQL_UPDATE_SPGENAVTOOTVET_2, null);
                                        // The template is fetched again for each entry because the
                                        // substitutions below rewrite the local sql string.
                                        if(sql == null)
                                        {
                                          log("[e]Error: SQL \"" +
                                                SQL_UPDATE_SPGENAVTOOTVET_2 + "\" not found!");
                                          error = true;

                                          break;
                                        }
                                        else
                                        {
    
                                          // The SQL text stays empty while parameters are bound in
                                          // placeholder order. The finished text is appended just
                                          // before execution, once every placeholder has been
                                          // substituted.
                                          crs.setSQL("");
                                          // Binding order is: channel id, optional status,
                                          // optional type, servFilial, optional T1..T8, optional
                                          // logical group, the literal 1, then the generation id.
                                          // The template's markers must appear in that same order.
                                          crs.addParameter(idGenChannel);
    
                                          // A missing fragment key matters only when the matching
                                          // value is present. Each such gap leaves the entry loop
                                          // with error set.
                                          if(idStatusAbonent != null)
                                          {
                                            str = propSaveToDB.getString(PARAM_IDGENSTSTUSABONENT, null);
                                            if(str == null)
                                            {
                                              log("Error get parameter \"" +
                                                  PARAM_IDGENSTSTUSABONENT + "\" = null.");
                                              error = true;
    
                                              break;
                                            }
                                            sql = su.replace(sql, ID_IDGENSTSTUSABONENT, str);
                                            crs.addParameter(idStatusAbonent);
                                          }
                                          else
                                          {
                                            sql = su.replace(sql, ID_IDGENSTSTUSABONENT, "");
                                          }
    
                                          if(idTypeAbonent != null)
                                          {
                                            str = propSaveToDB.getString(PARAM_IDTYPEABONENT, null);
                                            if(str == null)
                                            {
                                              log("Error get parameter \"" +
                                                  PARAM_IDTYPEABONENT + "\" = null.");
                                              error = true;
    
                                              break;
                                            }
                                            sql = su.replace(sql, ID_IDTYPEABONENT, str);
                                            crs.addParameter(idTypeAbonent);
                                          }
                                          else
                                          {
                                            sql = su.replace(sql, ID_IDTYPEABONENT, "");
                                          }
    
                                          crs.addParameter(servFilial);
    
                                          // T1 through T8 follow one pattern. A present value
                                          // means the fragment from param.tN is substituted and
                                          // the value is bound; an absent value means the
                                          // placeholder is blanked and nothing is bound.
                                          if(T1 != null)
                                          {
                                            str = propSaveToDB.getString(PARAM_T1, null);
                                            if(str == null)
                                            {
                                              log("Error get parameter \"" +
                                                  PARAM_T1 + "\" = null.");
                                              error = true;
    
                                              break;
                                            }
                                            sql = su.replace(sql, ID_T1, str);
                                            crs.addParameter(T1);
                                          }
                                          else
                                          {
                                            sql = su.replace(sql, ID_T1, "");
                                          }
    
                                          if(T2 != null)
                                          {
                                            str = propSaveToDB.getString(PARAM_T2, null);
                                            if(str == null)
                                            {
                                              log("Error get parameter \"" +
                                                  PARAM_T2 + "\" = null.");
                                              error = true;
    
                                              break;
                                            }
                                            sql = su.replace(sql, ID_T2, str);
                                            crs.addParameter(T2);
                                          }
                                          else
                                          {
                                            sql = su.replace(sql, ID_T2, "");
                                          }
    
                                          if(T3 != null)
                                          {
                                            str = propSaveToDB.getString(PARAM_T3, null);
                                            if(str == null)
                                            {
                                              log("Error get parameter \"" +
                                                  PARAM_T3 + "\" = null.");
                                              error = true;
    
                                              break;
                                            }
                                            sql = su.replace(sql, ID_T3, str);
                                            crs.addParameter(T3);
                                          }
                                          else
                                          {
                                            sql = su.replace(sql, ID_T3, "");
                                          }
    
                                          if(T4 != null)
                                          {
                                            str = propSaveToDB.getString(PARAM_T4, null);
                                            if(str == null)
                                            {
                                              log("Error get parameter \"" +
                                                  PARAM_T4 + "\" = null.");
                                              error = true;
    
                                              break;
                                            }
                                            sql = su.replace(sql, ID_T4, str);
                                            crs.addParameter(T4);
                                          }
                                          else
                                          {
                                            sql = su.replace(sql, ID_T4, "");
                                          }
    
                                          if(T5 != null)
                                          {
                                            str = propSaveToDB.getString(PARAM_T5, null);
                                            if(str == null)
                                            {
                                              log("Error get parameter \"" +
                                                  PARAM_T5 + "\" = null.");
                                              error = true;
    
                                              break;
                                            }
                                            sql = su.replace(sql, ID_T5, str);
                                            crs.addParameter(T5);
                                          }
                                          else
                                          {
                                            sql = su.replace(sql, ID_T5, "");
                                          }
    
                                          if(T6 != null)
                                          {
                                            str = propSaveToDB.getString(PARAM_T6, null);
                                            if(str == null)
                                            {
                                              log("Error get parameter \"" +
                                                  PARAM_T6 + "\" = null.");
                                              error = true;
    
                                              break;
                                            }
                                            sql = su.replace(sql, ID_T6, str);
                                            crs.addParameter(T6);
                                          }
                                          else
                                          {
                                            sql = su.replace(sql, ID_T6, "");
                                          }
    
                                          if(T7 != null)
                                          {
                                            str = propSaveToDB.getString(PARAM_T7, null);
                                            if(str == null)
                                            {
                                              log("Error get parameter \"" +
                                                  PARAM_T7 + "\" = null.");
                                              error = true;
    
                                              break;
                                            }
                                            sql = su.replace(sql, ID_T7, str);
                                            crs.addParameter(T7);
                                          }
                                          else
                                          {
                                            sql = su.replace(sql, ID_T7, "");
                                          }
    
                                          if(T8 != null)
                                          {
                                            str = propSaveToDB.getString(PARAM_T8, null);
                                            if(str == null)
                                            {
                                              log("Error get parameter \"" +
                                                  PARAM_T8 + "\" = null.");
                                              error = true;
    
                                              break;
                                            }
                                            sql = su.replace(sql, ID_T8, str);
                                            crs.addParameter(T8);
                                          }
                                          else
                                          {
                                            sql = su.replace(sql, ID_T8, "");
                                          }
    
                                          if(logicalGroup != null)
                                          {
                                            str = propSaveToDB.getString(PARAM_LOGICGROUP, null);
                                            if(str == null)
                                            {
                                              log("Error get parameter \"" +
                                                  PARAM_LOGICGROUP + "\" = null.");
                                              error = true;
    
                                              break;
                                            }
                                            sql = su.replace(sql, ID_LOGICGROUP, str);
                                            crs.addParameter(logicalGroup);
                                          }
                                          else
                                          {
                                            sql = su.replace(sql, ID_LOGICGROUP, "");
                                          }
    
                                          // Fixed value bound between the optional fields and the
                                          // generation id; its position must match the template.
                                          crs.addParameter(1);
                                          crs.addParameter(idGenAvtootvet);
    
                                          crs.appendSQL(sql);
                                          // On failure, printErrorExecute logs the crs text and
                                          // bound keys, and the entry loop is left with error set.
                                          if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
                                          {
                                            //Ошибка выполнения Update!
                                            this.printErrorExecute(crs, "[e]Error: insert SQL!");
                                            break;
                                          }
    
                                          //------------------------------------_____
                                          //Запись наименования сообщения и кометария
                                          updateNameAndCommentAvtootvet
                                                        (
                                                          crs, 
                                                          idAvtootvet, 
                                                          pg.getAvtootvetName(i, j, k), 
                                                          pg.getAvtootvetComment(i, j, k) 
                                                        );
                                        }
            
                                      }
                                      else
                                      {
                                        // A null generation id or avtootvet id ends the entry
                                        // loop. Both helpers set error before returning null, so
                                        // the checks below end the outer loops too.
                                        break;
                                      }
                                    }
                                    else
                                    {
                                      break;
                                    }
                                  }
                                  // Carries an error raised in the entry loop out of the channel
                                  // loop.
                                  if(error)
                                  {
                                    break;
                                  }
                                }//Канал
                                // Carries it out of the group loop as well, so the rest of the
                                // generation is skipped.
                                if(error)
                                {
                                  break;
                                }
                              }//Группа
    
               

                              // The final steps run only after every entry has been written.
                              if(!error)
                              {

                                //Установка конечной даты

                                sql =  propSaveToDB.getString(SQL_UPDATE_SPAVTOOTVET_ENDDATE, null);
                                if(sql == null)
                                {
                                  log("[e]Error: SQL \"" +
                                        SQL_UPDATE_SPAVTOOTVET_ENDDATE + "\" not found!");
                                  error = true;
                                }
                                else
                                {
                                  // Bound to the value of Calendar.getDBDate(), the same call that
                                  // supplies the dates in getIdAvtootvet and getIdGenAvtootvet.
                                  crs.setSQL(sql);
                                  Calendar cal = new Calendar();
                                  crs.addParameter(cal.getDBDate());
                                  if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
                                  {
                                    //Ошибка выполнения Update!
                                    this.printErrorExecute(crs, "[e]Error: update SQL!");
                                  }
                                  else
                                  {

                                    // Runs with no bound parameters on the reused crs; its
                                    // updated-row count is what the log reports as deleted.
                                    sql =  propSaveToDB.getString(SQL_DELETE_SPGENAVTOOTVET, null);
                                    if(sql == null)
                                    {
                                      log("[e]Error: SQL \"" +
                                            SQL_DELETE_SPGENAVTOOTVET + "\" not found!");
                                      error = true;
                                    }
                                    else{
                                      crs.setSQL(sql);

                                      if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
                                      {
                                        //Ошибка выполнения Update!
                                        this.printErrorExecute(crs, "[e]Error: delete SQL!");
                                      }
                                      else
                                      {

                                        // The counts are logged only on success, and the delete
                                        // count is read from crs before any further statement
                                        // reuses it.
                                        if(!error)
                                        {
                                          log("New Avtootvets:   " + addedAvtootvet);
                                          log("Delete Avtootvet: " + crs.getCountUpdateRow());

                                        }

                                      }//delete
                                    }

                                  }
                                }


                              }

                            }//Ошибки при записи в таблицу спавтоответ

                          }

                          //------------------------------------_____

                        }

                      }

                    }

                  }

                }

              }//pg - ParsingGeneration

            }//Блок загрузки справочников


              //END_TRANSACTION_______________________________________
              //Принятие данных
              if(!error)
              {
                // This point is reached both on success and after any handled failure inside the
                // else branch; error alone decides between commit and rollback.
                con.commit();
                log("Data commit");
              }
              else
              {
                //Сброс данных
                con.rollback();
                // Ensures errorSave records the failure even when the failing step only set error
                // without appending.
                this.errorSave.append("error");
                log("[e]Data rollback!");
              }
              //Включение режима AutoCommit (конец транзакции)
              con.setAutoCommit(true);
    
              //END___________________________________________________________________

            }
        
        }
        catch(Exception e)
        {
          // Exceptions from any step land here, including a substring error in status parsing or a
          // failing connection call. The rollback is attempted and auto-commit restored, and any
          // exception from that cleanup is ignored.
          try
          {
            if(con != null)
            {
              con.rollback();
              log("[e]Data rollback!");
              con.setAutoCommit(true);
            }
          }
          catch(Exception e2)
          {

          }
          // Set after the cleanup, so error and errorSave report the failure whether or not the
          // rollback succeeded.
          error = true;
          this.errorSave.append("error");
          log("[e]Exception (SaveToDB.run()):");
          log(e);
        }
        finally
        {
          // The connection goes back through the data source whether the run committed, rolled
          // back or threw.
          if(con != null)
          {
            vcmWorkDS.closeConnection(con);
          }
        }

    }

    // Reached after the try block completes or its catch handles an exception. getInfoWork keeps
    // reporting its last counts.
    active = false;

    log("Thread end");

  }



  /**
   * Writes an entry's name and comment onto its avtootvet row. A null crs or id returns at once
   * without touching error, and null texts are stored as empty strings.
   */
  private void updateNameAndCommentAvtootvet
                                      (
                                        CachedRowSet crs,
                                        Integer idAvtootvet, 
                                        String name, 
                                        String comment
                                      )
  {
    if(crs == null)
    {
      return ;
    }

    if(idAvtootvet == null)
    {
      return ;
    }

    if(name == null)
    {
      name = "";
    }

    name = name.trim();

    if(comment == null)
    {
      comment = "";
    }

    // The comment goes through su.replaceAll with "<br>" and then a newline as targets and an
    // empty replacement, and is trimmed last.
    comment = su.replaceAll(comment, "<br>", "");
    comment = su.replaceAll(comment, "\n", "");
    comment = comment.trim();


    String sql = "";
    // A missing key sets error. Although this method returns nothing, run() notices at its next
    // error check and stops.
    sql = propSaveToDB.getString(SQL_UPDATE_SPAVTOOTVET_NAME_AND_COMMENT, null);
    if(sql == null)
    {
      log("[e]Error: SQL \"" +
            SQL_UPDATE_SPAVTOOTVET_NAME_AND_COMMENT + "\" not found!");
      error = true;

      return ;
    }


    // Bound as name, comment, id. Failures go through printErrorExecute, which sets error for the
    // caller to notice.
    crs.setSQL(sql);
    crs.addParameter(name);
    crs.addParameter(comment);
    crs.addParameter(idAvtootvet);

    if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
    {
      //Ошибка выполнения Update!
      this.printErrorExecute(crs, "[e]Error: update SQL!");
    }



  }

  

  /**
   * Linear scan that returns column kodField of the first row whose column valueField equals
   * value, both 1-based, or null when no row matches. A null row stops the scan with an error. An
   * exception while comparing, such as a null cell or a column past the row's end, also sets error
   * and stops. equals is called on the cell, so types must match exactly: an Integer value never
   * matches a Long cell.
   */
  private Object findValueInVector(
                                    Vector v,
                                    int kodField,
                                    int valueField,
                                    Object value,
                                    String nameVector
                                  )
  {
    Object objValue = null;
    Vector vRecord  = null;

    // v must be non-null. A failed load leaves it null but also sets error, and callers return
    // before searching again.
    for(int i=0; i<v.size(); i++)
    {

      vRecord = (Vector)v.get(i);
      if(vRecord == null)
      {
        setErrorRecordEqualsNULL(nameVector, i, v.size());
        return null;
      }
      else
      {
        try
        {

          if( vRecord.get(valueField-1).equals(value) )
          {
            objValue = vRecord.get(kodField-1);
            return objValue;
          }

        }
        catch(Exception e)
        {
          // After logging, break leaves objValue null, so the caller sees no match with error set.
          error = true;
          this.errorSave.append("error");
          log("[e]Error! Getting value (findValueInVector())");
          log("Vector = " + nameVector +
                    ", fieldKod = " + kodField +
                    ", fieldValue = " + valueField +
                    ", value = " + value);
          log(e);

          break;
        }
      }
    }

    return objValue;
  }


  /**
   * Two-key variant: a row matches when column valueField equals value and column value2Field
   * equals value2. The scan does not stop at a match, so with duplicate key pairs the last
   * matching row's code is returned. An exception on one row is logged and the scan moves on to
   * the next row.
   */
  private Object findValueInVector2(
                                    Vector v,
                                    int kodField,
                                    int valueField,
                                    int value2Field,
                                    Object value,
                                    Object value2,
                                    String nameVector
                                  )
  {
    Object objValue = null;
    Vector vRecord  = null;

    for(int i=0; i<v.size(); i++)
    {

      vRecord = (Vector)v.get(i);
      if(vRecord == null)
      {
        setErrorRecordEqualsNULL(nameVector, i, v.size());
        return null;
      }
      else
      {
        try
        {

          if( vRecord.get(valueField-1).equals(value) 
              &&
              vRecord.get(value2Field-1).equals(value2)  )
          {
            objValue = vRecord.get(kodField-1);
          }

        }
        catch(Exception e)
        {
          error = true;
          this.errorSave.append("error");
          log("[e]Error! Getting value (findValueInVector2())");
          log("Vector = " + nameVector +
                    ", fieldKod = " + kodField +
                    ", fieldValue = " + valueField +
                    ", fieldValue2 = " + value2Field +
                    ", value = " + value +
                    ", value2 = " + value2);
          log(e);
        }
      }
    }

    return objValue;
  }

  
  /**
   * Passes the same column as key and result, so it reports whether any row holds value in that
   * column. A match returns the cell itself, which is non-null because equals returned true, so a
   * match is never mistaken for absence. A failed scan also yields false, with error set.
   */
  private boolean isIncludeValueInVector(
                                           Vector v,
                                           Object value,
                                           int field,
                                           String nameVector
                                         )
  {
    Object obj = findValueInVector(v, field, field, value, nameVector);
    if(obj != null)
    {
      return true;
    }
    else
    {
      return false;
    }

    
  }
  
  
  /**
   * Casts the found cell to Integer. No match gives null without error. A cell of another type
   * fails the cast, which sets error, appends to errorSave and returns null, so only error tells
   * the two cases apart.
   */
  private Integer findIntegerValueInVector(
                                            Vector v,
                                            int kodField,
                                            int valueField,
                                            Object value,
                                            String nameVector
                                          )
  {
      Object obj = findValueInVector(v, kodField, valueField, value, nameVector);

      Integer intValue;
      try
      {
          intValue = (Integer)obj;
      }
      catch(Exception e)
      {
          intValue = null;
          error = true;
          this.errorSave.append("error");
          log("[e]Error! Object (" +
                              obj + ") not Integer.");
          log("Vector = " + nameVector +
                    ", fieldKod = " + kodField +
                    ", fieldValue = " + valueField +
                    ", value = " + value);
      }

      return intValue;

 }


  /**
   * Applies the same cast rule to the two-key search.
   */
  private Integer findIntegerValueInVector2(
                                            Vector v,
                                            int kodField,
                                            int valueField,
                                            int value2Field,
                                            Object value,
                                            Object value2,
                                            String nameVector
                                          )
  {
      Object obj = findValueInVector2(v,  kodField,  valueField, value2Field, value, value2, nameVector);

      Integer intValue;
      try
      {
          intValue = (Integer)obj;
      }
      catch(Exception e)
      {
          intValue = null;
          error = true;
          this.errorSave.append("error");
          log("[e]Error! Object (" +
                              obj + ") not Integer.");
          log("Vector = " + nameVector +
                    ", fieldKod = " + kodField +
                    ", fieldValue = " + valueField +
                    ", fieldValue2 = " + value2Field +
                    ", value = " + value +
                    ", value2 = " + value2);
      }

      return intValue;

 }



 //Methods 
 private Integer getIdIVC(String IVC,  CachedRowSet crs)
 {
    // Resolves an IVC name to its id, matching column 2 of spAvtootvetIVC and returning column 1.
    // On a miss it inserts the IVC, binding the name twice and then NUMBER_ROADWAY, reloads the
    // cached table and searches again; a second miss is an error. Each null return comes with
    // error set.
    String sql = "";

    //IVC
    Integer idIVC = findIntegerValueInVector(spAvtootvetIVC, 1, 2, IVC, "spAvtootvetIVC");
    if(idIVC == null)
    {
      //Запись IVC
      sql = propSaveToDB.getString(SQL_INSERT_SPIVC, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_INSERT_SPIVC + "\" not found!");
        error = true;

        return null;
      }

      crs.setSQL(sql);
      crs.addParameter(IVC);
      crs.addParameter(IVC);
      crs.addParameter(NUMBER_ROADWAY);

      if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
      {
        //Ощибка выполнения Update!
        this.printErrorExecute(crs, "[e]Error: insert SQL!");

        return null;
      }


      // Reloading replaces the Vector, so the row just inserted can be found by the same search.
      // The load returns false if anything earlier in the run set error.
      if(!loadSpAvtootvetIVC())
      {
        return null;
      }
      

      idIVC = findIntegerValueInVector(spAvtootvetIVC, 1, 2, IVC, "spAvtootvetIVC");
      if(idIVC == null)
      {
        //Ошибка!
        error = true;
        this.errorSave.append("error");
        log("[e]Error: idAvtootvet IVC empty!");
      }
    }

    return idIVC;
 }

 

 /**
  * Lookup-or-insert without an IVC link, used for the entries inside channels.
  */
 private Integer getIdAvtootvet(String avtootvet,  CachedRowSet crs)
 {
    return getIdAvtootvet(avtootvet, null, crs);
 }


 /**
  * Resolves an avtootvet name through spAvtootvet, from column 2 to column 1. On a miss it inserts
  * a row, linked to idIVC when one is given, logs the addition, reloads spAvtootvet and searches
  * again.
  */
 private Integer getIdAvtootvet(
                                  String avtootvet,
                                  Integer idIVC,
                                  CachedRowSet crs
                               )
 {
    String sql = "";
    String str = "";

    //avtootvet
    Integer idAvtootvet = findIntegerValueInVector(spAvtootvet, 1, 2, avtootvet, "spAvtootvet");
    if(idAvtootvet == null)
    {
      //Запись avtootvet
      sql = propSaveToDB.getString(SQL_INSERT_SPAVTOOTVET, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_INSERT_SPAVTOOTVET + "\" not found!");
        error = true;

        return null;
      }

      // Both fragments are required when an IVC id is given. If either key is missing, nothing is
      // inserted and null is returned with error set.
      if(idIVC != null)
      {
        str = propSaveToDB.getString(PARAM_IDIVC, null);
        if(str == null)
        {
          log("Error get parameter \"" +
              PARAM_IDIVC + "\" = null.");
          error = true;

          return null;
        }

        sql = su.replace(sql, ID_IDIVC, str);

        str = propSaveToDB.getString(PARAM_NAME_IDIVC, null);
        if(str == null)
        {
          log("Error get parameter \"" +
              PARAM_NAME_IDIVC + "\" = null.");
          error = true;

          return null;
        }

        sql = su.replace(sql, NAME_IVC, str);

      }
      else
      {
        sql = su.replace(sql, NAME_IVC, "");
        sql = su.replace(sql, ID_IDIVC, "");
      }

      // Parameters are the name, then idIVC only when given, then the date from
      // Calendar.getDBDate(). A null idIVC binds two parameters and a non-null one binds three,
      // matching the blanked or filled placeholders.
      crs.setSQL(sql);
      crs.addParameter(avtootvet);
      if(idIVC != null)
      {
        crs.addParameter(idIVC);
      }
      Calendar cal = new Calendar();
      crs.addParameter(cal.getDBDate());

      if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
      {
        //Ощибка выполнения Update!
        this.printErrorExecute(crs, "[e]Error: insert record!");

        return null;
      }
      log("Added new avtootvet (" +
            avtootvet + ") to table AO.SpAvtootvet");

      if(!loadSpAvtootvet())
      {
        return null;
      }

      idAvtootvet = findIntegerValueInVector(spAvtootvet, 1, 2, avtootvet, "spAvtootvet");
      if(idAvtootvet == null)
      {
        //Ошибка!
        error = true;
        this.errorSave.append("error");
        log("[e]Error: idAvtootvet " + avtootvet +
                                " not found!");
      }

    }

    return idAvtootvet;
 }

 /**
  * Resolves a group name to its type-group id in spTypeGroup. A new name is inserted with the name
  * bound twice, then the table is reloaded and searched again.
  */
 private Integer getIdTypeGroup(String groupName,  CachedRowSet crs)
 {
    String sql = "";

    Integer idTypeGroup = findIntegerValueInVector(spTypeGroup, 1, 2, groupName, "spTypeGroup");
    if(idTypeGroup == null)
    {
      //Запись desc & name
      sql = propSaveToDB.getString(SQL_INSERT_SPTYPEGROUP, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_INSERT_SPTYPEGROUP + "\" not found!");
        error = true;

        return null;
      }

      crs.setSQL(sql);
      crs.addParameter(groupName);
      crs.addParameter(groupName);

      if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
      {
        //Ощибка выполнения Update!
        this.printErrorExecute(crs, "[e]Error: insert record!");

        return null;
      }


      if(!loadSpTypeGroup())
      {
        return null;
      }

      idTypeGroup = findIntegerValueInVector(spTypeGroup, 1, 2, groupName, "sptypeGroup");
      if(idTypeGroup == null)
      {
        //Ошибка!
        error = true;
        this.errorSave.append("error");
        log("[e]Error: idTypeGroup " + groupName +
                              " not found!");
      }
    }

    return idTypeGroup;
 }


 /**
  * Checks that column 1 of spGenTypeGroup holds this type id, inserting (idTypeGroup, nmTypeGroup)
  * if not. It then returns column 1 of the first row whose column 2 equals the group number; that
  * second lookup matches on the number alone.
  */
 private Integer getIdGenTypeGroup(
                                    Integer idTypeGroup,
                                    int    nmTypeGroup,
                                    CachedRowSet crs
                                  )
 {

    if( !isIncludeValueInVector(spGenTypeGroup, idTypeGroup, 1, "spGenTypeGroup") )
    {
      // isIncludeValueInVector also returns false after a failed scan; error separates that case
      // from a real absence, so no insert is attempted then.
      if(error)
      {
        return null;
      }

      String sql = "";
      sql = propSaveToDB.getString(SQL_INSERT_SPGENTYPEGROUP, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_INSERT_SPGENTYPEGROUP + "\" not found!");
        error = true;

        return null;
      }

      crs.setSQL(sql);
      crs.addParameter(idTypeGroup);
      crs.addParameter(nmTypeGroup);

      if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
      {
        //Ощибка выполнения Update!
        this.printErrorExecute(crs, "[e]Error: insert record!");

        return null;
      }


      if(!loadSpGenTypeGroup())
      {
        return null;
      }

    }

    // The number is wrapped in an Integer because equals compares each cached cell against an
    // object; a cell of another numeric type would not match.
    Integer idGenTypeGroup = findIntegerValueInVector(spGenTypeGroup, 1, 2, new Integer(nmTypeGroup),  "spGenTypeGroup");
    if(idGenTypeGroup == null)
    {
       //Ошибка!
       error = true;
       this.errorSave.append("error");
       log("[e]Error: group (" + idGenTypeGroup +
                        ") number "  + nmTypeGroup +
                            " not found!");
    }

    return idGenTypeGroup;
 }


/**
 * Resolves the pair (idTypeGroup, nmGroupChannel) in columns 2 and 3 of spGenGroupChannel to its
 * column-1 id, inserting the pair and reloading the table on a miss.
 */
private Integer getIdGenGroupChannel(
                                      Integer idTypeGroup,
                                      int     nmGroupChannel,
                                      CachedRowSet crs
                                    )
 {
     String sql = "";

     Integer idGroupChannel = findIntegerValueInVector2
                                                      (
                                                        spGenGroupChannel,
                                                        1, 2, 3,
                                                        idTypeGroup,
                                                        new Integer(nmGroupChannel),
                                                        "spGenGroupChannel"
                                                      );
    if(idGroupChannel == null)
    {
      //Запись группы (типа)
      sql = propSaveToDB.getString(SQL_INSERT_SPGENGROUPCHANNEL, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_INSERT_SPGENGROUPCHANNEL + "\" not found!");
        error = true;

        return null;
      }

      crs.setSQL(sql);
      crs.addParameter(idTypeGroup);
      crs.addParameter(nmGroupChannel);

      if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
      {
        //Ощибка выполнения Update!
        this.printErrorExecute(crs, "[e]Error: insert record!");

        return null;
      }


      if(!loadSpGenGroupChannel())
      {
        return null;
      }


      idGroupChannel = findIntegerValueInVector2
                                                (
                                                        spGenGroupChannel,
                                                        1, 2, 3,
                                                        idTypeGroup,
                                                        new Integer(nmGroupChannel),
                                                        "spGenGroupChannel"
                                                );
      if(idGroupChannel == null)
      {
        //Ошибка!
        error = true;
        this.errorSave.append("error");
        log("[e]Error: igGroupChannel not found! group ("
                      + idTypeGroup + "), groupChannel (" +
                        idGroupChannel + ")");
      }

    }

    return idGroupChannel;
 }



/**
 * Applies the same lookup-or-insert pattern to channels, keyed by the group-channel id and the
 * channel number in columns 2 and 3. Each insert is logged.
 */
private Integer getIdGenChannel(
                                 Integer idGroupChannel,
                                 int     nmChannel,
                                 CachedRowSet crs
                               )
{
     String sql = "";
     
     Integer idGenChannel = findIntegerValueInVector2
                                                      (
                                                        spGenChannel,
                                                        1, 2, 3,
                                                        idGroupChannel,
                                                        new Integer(nmChannel),
                                                        "spGenChannel"
                                                      );
    if(idGenChannel == null)
    {
      sql = propSaveToDB.getString(SQL_INSERT_SPGENCHANNEL, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_INSERT_SPGENCHANNEL + "\" not found!");
        error = true;

        return null;
      }

      crs.setSQL(sql);
      crs.addParameter(idGroupChannel);
      crs.addParameter(nmChannel);

      if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
      {
        //Ощибка выполнения Update!
        this.printErrorExecute(crs, "[e]Error: insert record!");

        return null;
      }
      log("Added new channel (" +
            idGroupChannel + ") channel number (" +
              nmChannel + ") to table AOGen.SpGenChannel");

      if(!loadSpGenChannel())
      {
        return null;
      }


      idGenChannel = findIntegerValueInVector2
                                                (
                                                        spGenChannel,
                                                        1, 2, 3,
                                                        idGroupChannel,
                                                        new Integer(nmChannel),
                                                        "spGenChannel"
                                                );
      if(idGenChannel == null)
      {
        //Ошибка!
        error = true;
        this.errorSave.append("error");
        log("[e]Error: igGenChannel not found! group channel ("
                      + idGroupChannel + "), channel number (" +
                        nmChannel + ")");
      }

    }

    return idGenChannel;
}

 

/**
 * Resolves an avtootvet id to its generation row in spGenAvtootvet. On a miss it first updates the
 * avtootvet's begin date and counts it in addedAvtootvet. It then inserts the generation row with
 * the avtootvet id, reloads and searches again.
 */
private Integer getIdGenAvtootvet(
                                   Integer idAvtootvet,
                                   CachedRowSet crs
                                 )
{
  String sql = "";

  Integer idGenAvtootvet = findIntegerValueInVector
                                        (
                                          spGenAvtootvet,
                                          1, 2,
                                          idAvtootvet,
                                          "spGenAvtootvet"
                                        );
  if(idGenAvtootvet == null)
  {
    //Установка даты начала сообщения на текущую
    sql = propSaveToDB.getString(SQL_UPDATE_SPAVTOOTVET_BEGINDATE, null);
    if(sql == null)
    {
      log("[e]Error: SQL \"" +
            SQL_UPDATE_SPAVTOOTVET_BEGINDATE + "\" not found!");
      error = true;

      return null;
    }

    Calendar cal = new Calendar();

    crs.setSQL(sql);
    // Bound as the date, then the avtootvet id.
    crs.addParameter(cal.getDBDate());
    crs.addParameter(idAvtootvet);

    if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
    {
      //Ощибка выполнения Update!
      this.printErrorExecute(crs, "[e]Error: update record!");

      return null;
    }

    // Counted once the begin-date update succeeds, before the insert. A later failure sets error
    // and the whole transaction rolls back, and the total is logged only after the final delete
    // succeeds.
    addedAvtootvet++;

    sql = propSaveToDB.getString(SQL_INSERT_SPGENAVTOOTVET, null);
    if(sql == null)
    {
      log("[e]Error: SQL \"" +
            SQL_INSERT_SPGENAVTOOTVET + "\" not found!");
      error = true;

      return null;
    }

    crs.setSQL(sql);
    crs.addParameter(idAvtootvet);

    if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
    {
      //Ощибка выполнения Update!
      this.printErrorExecute(crs, "[e]Error: insert record!");

      return null;
    }


    if(!loadSpGenAvtootvet())
    {
      return null;
    }

    idGenAvtootvet = findIntegerValueInVector(spGenAvtootvet, 1, 2, idAvtootvet, "spGenAvtootvet");
    if(idGenAvtootvet == null)
    {
      //Ошибка!
      error = true;
      this.errorSave.append("error");
      log("[e]Error: idGenAvtootvet " + " not found! idAvtootvet " +
                                idAvtootvet);
    }
  }
  return idGenAvtootvet;
}



 /**
  * Resolves a status string parsed from the generation in spGenStatus, inserting it with one
  * parameter when new.
  */
 private Integer getIdStatusAbonent(String status,  CachedRowSet crs)
 {
    String sql = "";

    Integer idGenStatus = findIntegerValueInVector(spGenStatus, 1, 2, status, "spGenStatus");
    if(idGenStatus == null)
    {
      //Запись статуса
      sql = propSaveToDB.getString(SQL_INSERT_SPGENSTATUS, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_INSERT_SPGENSTATUS + "\" not found!");
        error = true;

        return null;
      }

      crs.setSQL(sql);
      crs.addParameter(status);

      if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
      {
        //Ощибка выполнения Update!
        this.printErrorExecute(crs, "[e]Error: insert record!");

        return null;
      }


      if(!loadSpGenStatus())
      {
        return null;
      }


      idGenStatus = findIntegerValueInVector(spGenStatus, 1, 2, status, "spGenStatus");
      if(idGenStatus == null)
      {
        //Ошибка!
        error = true;
        this.errorSave.append("error");
        log("[e]Error: idStatusAbonent " + status +
                              " not found!");
      }
    }

    return idGenStatus;
 }


 /**
  * Resolves an abonent type string in spTypeAbonent; a new type is inserted with the string bound
  * twice.
  */
 private Integer getIdTypeAbonent(String typeAbonent,  CachedRowSet crs)
 {
    String sql = "";

    Integer idTypeAbonent = findIntegerValueInVector(spTypeAbonent, 1, 2, typeAbonent, "spTypeAbonent");
    if(idTypeAbonent == null)
    {
      //Запись типа абонента
      sql = propSaveToDB.getString(SQL_INSERT_SPTYPEABONENT, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_INSERT_SPTYPEABONENT + "\" not found!");
        error = true;

        return null;
      }

      crs.setSQL(sql);
      crs.addParameter(typeAbonent);
      crs.addParameter(typeAbonent);

      if( !vcmWorkDS.updateQuery(crs) ||  crs.isError() )
      {
        //Ощибка выполнения Update!
        this.printErrorExecute(crs, "[e]Error: insert record!");

        return null;
      }


      if(!loadSpTypeAbonent())
      {
        return null;
      }


      idTypeAbonent = findIntegerValueInVector(spTypeAbonent, 1, 2, typeAbonent, "spTypeAbonent");
      if(idTypeAbonent == null)
      {
        //Ошибка!
        error = true;
        this.errorSave.append("error");
        log("[e]Error: idTypeAbonent " + typeAbonent +
                              " not found!");
      }
    }

    return idTypeAbonent;
 }


 /**
  * Shared failure path for executed statements. It sets error, appends to errorSave and logs the
  * message if non-empty. It then logs the SQL text from crs, each bound parameter numbered from 1,
  * and the stored exception with its toString and stack trace.
  */
 private void printErrorExecute
                                (
                                  CachedRowSet crs,
                                  String message
                                )
 {
      error = true;
      this.errorSave.append("error");

      if( (message != null) && !message.equals("") )
      {
        log(message);
      }

      log("SQL: " + crs.getSQL());

      // CachedRowSet_ exposes the parameters bound on crs, and the count is re-read on every pass
      // of the loop.
      CachedRowSet_ crsHelper = new CachedRowSet_();
      if(crsHelper.getCountParameter(crs) > 0)
      {
        log("KEYS:");
        for(int i=1; i<=crsHelper.getCountParameter(crs); i++)
        {
          log("key[" + i + "]: " + crsHelper.getParameter(crs, i));
        }
      }

      // log(Throwable, boolean) skips a null exception, so a statement that failed without one
      // still leaves its SQL and keys in the log.
      log(crs.getException(), true);
}


 /**
  * Reports a null row met during a Vector scan, with its 0-based index and the Vector size, for
  * example record(3) out of 10 records.
  */
 private void setErrorRecordEqualsNULL(String nameVector,
                                       int i, int size)
 {
    error = true;
    this.errorSave.append("error");
    log("[e]Error getting record from Vector:");
    log("[e]" + nameVector + " -> record(" + i +
             ") equals NULL, from " + size +
               " records.");
 }


 /**
  * Runs a select on a fresh CachedRowSet, after setMaxRow(10000), and returns its records as a
  * Vector of rows. On failure it logs through printErrorExecute and returns null with error set.
  */
 private Vector execSQLToVector(String sql)
 {
    CachedRowSet crs = new CachedRowSet();
    crs.setSQL(sql);
    crs.setMaxRow(10000);
    if( !vcmWorkDS.executeQuery(crs) ||  crs.isError() )
    {
      //Ошибка выполнения запроса!
      this.printErrorExecute(crs, "[e]Error: execute SQL!");

      return null;
    }

    CachedRowSet_ crsh = new CachedRowSet_();
    return crsh.getRecords(crs);
 }


    /**
     * Loads the IVC table. Like every load* method it returns !error, so it also returns false
     * when an earlier step already failed. A missing key leaves the previous Vector in place.
     */
    private boolean loadSpAvtootvetIVC()
    {
      String sql = "";
      sql = propSaveToDB.getString(SQL_SELECT_SPIVC, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_SELECT_SPIVC + "\" not found!");
  
        error = true;
        return !error;
      }
  
      spAvtootvetIVC = execSQLToVector(sql);
  
      return !error;
  
    }


    /**
     * Reloads spTypeGroup; called before the walk and by getIdTypeGroup after each insert.
     */
    private boolean loadSpTypeGroup()
    {
      String sql = "";
      sql = propSaveToDB.getString(SQL_SELECT_SPTYPEGROUP, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_SELECT_SPTYPEGROUP + "\" not found!");
  
        error = true;
        return !error;
      }
  
      spTypeGroup = execSQLToVector(sql);
  
      return !error;
  
    }


    /**
     * Reloads spGenTypeGroup; also called by getIdGenTypeGroup after an insert.
     */
    private boolean loadSpGenTypeGroup()
    {
      String sql = "";
      sql = propSaveToDB.getString(SQL_SELECT_SPGENTYPEGROUP, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_SELECT_SPGENTYPEGROUP + "\" not found!");
  
        error = true;
        return !error;
      }
  
      spGenTypeGroup = execSQLToVector(sql);
  
      return !error;
  
    }


    /**
     * Reloads spGenGroupChannel; also called by getIdGenGroupChannel after an insert.
     */
    private boolean loadSpGenGroupChannel()
    {
      String sql = "";
      sql = propSaveToDB.getString(SQL_SELECT_SPGENGROUPCHANNEL, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_SELECT_SPGENGROUPCHANNEL + "\" not found!");
  
        error = true;
        return !error;
      }
  
      spGenGroupChannel = execSQLToVector(sql);
  
      return !error;
  
    }


    /**
     * Reloads spGenChannel; also called by getIdGenChannel after an insert.
     */
    private boolean loadSpGenChannel()
    {
      String sql = "";
      sql = propSaveToDB.getString(SQL_SELECT_SPGENCHANNEL, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_SELECT_SPGENCHANNEL + "\" not found!");
  
        error = true;
        return !error;
      }
  
      spGenChannel = execSQLToVector(sql);
  
      return !error;
  
    }


    /**
     * Reloads spGenStatus; also called by getIdStatusAbonent after an insert.
     */
    private boolean loadSpGenStatus()
    {
      String sql = "";
      sql = propSaveToDB.getString(SQL_SELECT_SPGENSTATUS, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_SELECT_SPGENSTATUS + "\" not found!");
  
        error = true;
        return !error;
      }
  
      spGenStatus = execSQLToVector(sql);
  
      return !error;
  
    }


    /**
     * Reloads spTypeAbonent; also called by getIdTypeAbonent after an insert.
     */
    private boolean loadSpTypeAbonent()
    {
      String sql = "";
      sql = propSaveToDB.getString(SQL_SELECT_SPTYPEABONENT, null);
      if(sql == null)
      {
        log("[e]Error: SQL \"" +
              SQL_SELECT_SPTYPEABONENT + "\" not found!");
  
        error = true;
        return !error;
      }
  
      spTypeAbonent = execSQLToVector(sql);
  
      return !error;
  
    }




    /**
     * Reloads spAvtootvet; also called by getIdAvtootvet after an insert.
     */
    private boolean loadSpAvtootvet()
    {
        String SQL = "";
        SQL =  propSaveToDB.getString(SQL_SELECT_SPAVTOOTVET, null);
        if(SQL == null)
        {
            log("[e]Error: SQL \"" +
                SQL_SELECT_SPAVTOOTVET + "\" not found!");

            error = true;
            return !error;
        }

        spAvtootvet = execSQLToVector(SQL);
        return !error;
    }


    /**
     * Reloads spGenAvtootvet; also called by getIdGenAvtootvet after an insert.
     */
    private boolean loadSpGenAvtootvet()
    {
        String SQL = "";
        SQL =  propSaveToDB.getString(SQL_SELECT_SPGENAVTOOTVET, null);
        if(SQL == null)
        {
            log("[e]Error: SQL \"" +
                SQL_SELECT_SPGENAVTOOTVET + "\" not found!");

            error = true;
            return !error;
        }

        spGenAvtootvet = execSQLToVector(SQL);
        return !error;
    }





  //Getters
  public boolean isActive()
  {
    // Polled from another thread. It is false before run() starts and again once run() finishes.
    return active;
  }

  public PrintWriter getLogWriter()
  {
    return outWriter;
  }

  /**
   * run() hands the current sinks to ParsingGeneration once, so a sink changed later reaches only
   * this class's own log lines.
   */
  public void setLogWriter(PrintWriter out)
  {
    this.outWriter = out;
  }

   public PrintStream getLogStream()
  {
    return outStream;
  }

  public void setLogStream(PrintStream out)
  {
    this.outStream = out;
  }

  public StringBuffer getLogStringBuffer()
  {
    return outStringBuffer;
  }

  public void setLogStringBuffer(StringBuffer out)
  {
    this.outStringBuffer = out;
  }


  /**
   * Progress text, for example "Save avtootvet 3 of 10" once the third of ten counted entries has
   * been reached.
   */
  public String getInfoWork()
  {
    return  "Save avtootvet " + 
              currentAvtootvet + 
             " of " + 
             countAvtootvet;
  }

  /**
   * Writes one timestamped line to each sink that is set, and each sink gets its own timestamp.
   * With no sinks set, the message is dropped.
   */
  public void log(String text)
  {
    if(outWriter != null)
    {
      outWriter.println(dateFormat.format(new Date()) + ": " + text);
    }

    if(outStream != null)
    {
      outStream.println(dateFormat.format(new Date()) + ": " + text);
    }

    if(outStringBuffer != null)
    {
      outStringBuffer.append(dateFormat.format(new Date())  + ": " + text + "\n");
    }
  }

  /**
   * A null buffer logs nothing.
   */
  public void log(StringBuffer sb)
  {
    if(sb != null)
    {
      log(sb.toString());
    }
  }

  public void log(Throwable t)
  {
    log(t, false);
  }

  /**
   * print adds the exception's toString as a normal timestamped line. The stack trace goes only to
   * the writer and the stream, never to the string buffer.
   */
  public void log(Throwable t, boolean print)
  {
    if(t == null)
    {
      return ;
    }

    if(print)
    {
      log(t.toString());
    }


    if(outWriter != null)
    {
      t.printStackTrace(outWriter);
    }

    if(outStream != null)
    {
      t.printStackTrace(outStream);
    }
  }


}
