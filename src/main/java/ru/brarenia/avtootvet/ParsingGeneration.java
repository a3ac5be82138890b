/*
 * Runs on its own thread to turn the line-based text in generationMF into two results: a nested
 * Vector tree in generation and an HTML table appended to generationHTML. run first loads the
 * group type names with an SQL query read from the properties, then walks the text line by line. A
 * line whose first comma-separated field is one of those names opens a group, lines passing the
 * quoted mask add channels and avtootvet entries, and counts read from the group's info string
 * decide when a channel and a group are closed. The tree layout is fixed: generation slot 0 holds
 * the IVC avtootvet number and groups follow; each group is [name, info string, channels...], each
 * channel is [name, avtootvets...], and each avtootvet is a 15-slot vector. Each accessor,
 * directly or through the one it delegates to, returns at once while the shared error flag is set,
 * so the first failure stops all later tree updates.
 */
package ru.brarenia.avtootvet;

import java.text.SimpleDateFormat;
import java.util.Vector;

import ru.brarenia.logged.Log;
import ru.brarenia.service.VcmWorkDS;
import ru.brarenia.sql.rowset.CachedRowSet;
import ru.brarenia.util.Properties;

/**
 * Implements Runnable so run can parse on a separate thread; all results land in the vector and
 * buffers passed to the constructor.
 */
public class ParsingGeneration implements Runnable {

  /**
   * Every debug branch tests DEBUG together with one of the two flags below; both of those are
   * false, so neither the avtootvet dump nor the execution-time log runs.
   */
  private final boolean DEBUG = true;
  private final boolean DEBUG_AVTOOTVET = false;
  private final boolean DEBUG_TIME_EXECUTE = false;
  /**
   * Length of each avtootvet vector. The accessors use slot 0 for the number, 2 name, 3 status, 4
   * to 11 T1 to T8, 12 comment, 13 parameter count and 14 logical group. addAvtootvet pre-fills
   * every slot because Vector.set only replaces slots that already exist.
   */
  private final int COUNT_PARAM_AVTOOTVET = 15;

  /**
   * Property key of the SQL query whose first column yields the group type names that mark a group
   * line.
   */
  private final String LOAD_TYPE_GROUP = "sql.select.loadTypeGroup";

  private VcmWorkDS vcmWorkDS = null;
  /**
   * Tree built by run and the accessors. Slot 0 holds the IVC avtootvet number and groups start at
   * slot 1, so a group number is also its index.
   */
  private Vector generation = null;
  /**
   * Gets the text "error" appended for each failure run detects itself; failures inside the
   * accessors only set error and log, and leave this buffer alone.
   */
  private StringBuffer errorParsing = null;
  /**
   * Output HTML: one row per input line, extra rows for channel and group boundaries, and summary
   * text after the table.
   */
  private StringBuffer generationHTML = null;
  /**
   * Input text, split into lines by seporator.
   */
  private StringBuffer generationMF = null;

  /**
   * Optional log sinks; each non-null one receives every log line.
   */
  private java.io.PrintWriter	outWriter	   = null;
  private java.io.PrintStream 	outStream 	   = null;
  private StringBuffer       	outStringBuffer = null;
  /**
   * Formats the timestamp that prefixes each log line.
   */
  private SimpleDateFormat      dateFormat;
  /**
   * True only while run is executing; read through isActive.
   */
  private boolean	active 					 = false;
    /**
     * Sticky failure flag: once set, every accessor returns at once with null, -1 or nothing until
     * the next run clears it.
     */
    private boolean	error					 = false;
  /**
   * Last error message built by the setError helpers.
   */
  private String	errorTXT				 = "";
  /**
   * Line separator for generationMF; the constructor replaces this default.
   */
  private String	seporator				 = "\n";

  private Log log;
  private Properties propParsingGen;

  /**
   * Stores references only, so generationMF must already hold the full text, and generation,
   * generationHTML and errorParsing are filled in place for the caller to read after run ends.
   */
  public ParsingGeneration(VcmWorkDS vcmWorkDS, Vector generation, StringBuffer errorParsing, StringBuffer generationMF, StringBuffer generationHTML, String seporator, Properties propParsingGen) {
	this.vcmWorkDS = vcmWorkDS;
	this.generation = generation;
	this.errorParsing = errorParsing;
	this.generationMF = generationMF;
	this.generationHTML = generationHTML;
	this.seporator = seporator;
	this.propParsingGen = propParsingGen;
	dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
  }

  /**
   * Steps run in order: a check of the data source, the load of group types, then the line loop.
   * Each step runs only if the earlier ones left error false.
   */
  public void run() {
	// Clearing error lets a new run proceed even if an earlier run left the sticky flag set.
	active = true;
	error = false;

	log("Thread start");

	// Without a data source the group types cannot be loaded, so parsing is skipped and only the
	// start and end lines are logged.
	if (vcmWorkDS == null) {
	  error = true;
	  errorParsing.append("error");
	  log("[e]ERROR:");
	  log("[e]VcmWork DataSource = null!");
	}

	// Group type names, compared by equals against the text before the first comma of each line.
	Vector typeGroups = new Vector();

	if (error == false) {
	  try {
		log("Try load list types groups from base...");
		CachedRowSet crs = new CachedRowSet();
    // The query text comes from the properties under LOAD_TYPE_GROUP.
    String sql = propParsingGen.getString(LOAD_TYPE_GROUP,null);
		crs.setSQL(sql);
		// Both executeQuery returning false and an error flagged by the row set end the run before
		// any HTML is written.
		if ((vcmWorkDS.executeQuery(crs)) && (crs.isError() == false)) {
		  while (crs.next()) typeGroups.addElement(crs.getString(1));
		}else {
		  // log(Throwable) prints nothing when the row set holds no exception, but the run still
		  // counts as failed.
		  log(crs.getException());
		  error = true;
		  errorParsing.append("error");
		}
	  }catch(Exception e) {
		error = true;
		errorParsing.append("error");
		log("[e]ERROR: not load types groups.");
		log(new StringBuffer("[e]").append(e.toString()).toString());
	  }
	}

	if (error == false) {
	  ru.brarenia.Utils utils = new ru.brarenia.Utils();
	  ru.brarenia.avtootvet.Utils utilsAvtootvet = new ru.brarenia.avtootvet.Utils();
	  // index and indexEnd bound the current line in generationMF; indexEnd is exclusive and
	  // includes the separator.
	  int index = 0, indexEnd = 0;
	  // numberGroup equals the current group's index in generation. numberChannel counts from 1
	  // within the group, and channel n sits at group index n + 1 because slots 0 and 1 hold the
	  // name and info string. numberAvtootvet counts from 1 and matches the channel index, since
	  // channel slot 0 holds the channel name.
	  int numberGroup = 0, numberChannel = 0, numberAvtootvet = 0;
          // Expected number of avtootvets for the current channel, read from the group's info
          // string.
          int countAvtootvet = 0;
	  // Running counters for SOCA and SOCM avtootvets with a non-empty T2; they start at zero once
	  // per run and are not reset when a new group begins.
	  int countLogicGroupSOCA = 0, countLogicGroupSOCM = 0;
	  // tmpCountChannel keeps a copy of the current group's info string, from which expected
	  // counts are read by position.
	  String tmp = "", tmp2 = "", tmpCountChannel = "";
	  String nameGroup = "";
	  // flagAvtootvetIVC turns true at the first avtootvet line with parameters; until then no
	  // channel or avtootvet is added. isDescriptionGroupChannel is true from a group line until a
	  // line fails the description test.
	  boolean flagAvtootvetIVC = false, isDescriptionGroupChannel = false;

	  // The table is closed after the loop, even when the loop ends through an exception.
	  generationHTML.append("<table border = 1 class=\"text\">");

	  // Reserves generation slot 0 before any group is added, so addGroup puts the first group at
	  // index 1 and numberGroup stays equal to each group's index; this holds only if generation
	  // is empty when run starts.
	  this.setAvtootvetIVC("");

	  try {
		// Each pass takes one line, from index up to and including the next separator. Example
		// with "A\nB" and "\n": the first pass finds the separator at 1, so indexEnd is 2 and the
		// line is "A"; the second pass finds no further separator, indexEnd is clamped to 3 and
		// the line is "B", after which indexEnd equals the length and the loop stops.
		do {
		  indexEnd = utils.StringBufferIndexOf(generationMF, seporator, index) + seporator.length();
		  // A search result before index, or a position past the end, means there are no more
		  // separators, so the rest of the buffer becomes the last line.
		  if (indexEnd > generationMF.length() || indexEnd < index + seporator.length()) indexEnd = generationMF.length();
		  // Trimming drops the separator and any surrounding blanks.
		  tmp = generationMF.substring(index, indexEnd).trim();
		  // Double spaces are replaced by single ones before the line is tested.
		  tmp = utils.Replace(tmp,"  "," ");

		  // Empty lines and lines starting with "*" are not parsed; the outer else branch echoes
		  // them as plain rows.
		  if ((tmp.length() > 0) && ! tmp.substring(0,1).equals("*")) {
			//удаляем пробел и все что после него, если это цифры
			if (tmp.lastIndexOf(" ") > -1 && tmp.lastIndexOf(" ") + 1 < tmp.length() && utils.isLong(tmp.substring(tmp.lastIndexOf(" ") + 1, tmp.length()))) tmp = tmp.substring(0, tmp.lastIndexOf(" ")).trim();
                        //если последовательно идут групп-канал-...
                        if (isDescriptionGroupChannel == true) {
                          // While isDescriptionGroupChannel holds, a line passing this mask test
                          // counts as more channel info for the current group. It gets its own
                          // row, and the info extracted from it is appended to the group's info
                          // string, which is then copied into tmpCountChannel.
                          if (utils.Include(tmp,"(*,*)*") && !utils.Include(tmp,"*'(*)*'*")) {
                            //Тип группы
                            generationHTML.append(new StringBuffer("\n\t<tr>\n\t\t<td nowrap class=textGeneration>").append(tmp).append("</td>\n").toString());
                            //ЛОГИЧЕСКАЯ ГРУППА
                            generationHTML.append("\t\t<td>&nbsp;</td>\n\t\t<td>&nbsp;</td>\n");
                            generationHTML.append(new StringBuffer("\t\t<td colspan=12>").append(utilsAvtootvet.GetCountChannelsForInfo(tmp)).append("</td>\n").toString());

                            //добавим нужную информацию о группе
                            addInfoGroupAboutChannels(numberGroup, utilsAvtootvet.GetCountChannelsForInfo(tmp));
                            tmpCountChannel = getInfoGroupAboutChannels(numberGroup);
                            generationHTML.append("\t</tr>");
                          }else {
                            // The failing line is then checked below like any other line, and no
                            // later line is tested as a description until the next group line.
                            isDescriptionGroupChannel = false;
                          }
                        }

			// A group line: its text before the first comma is a known group type. A line without
			// a comma never opens a group.
			if (tmp.indexOf(",") > -1 && typeGroups.indexOf(tmp.substring(0, tmp.indexOf(","))) > -1) {
			  //анализ на события: встретилась Группа
                          if (numberAvtootvet != 0 && !nameGroup.equals("") && !nameGroup.equals("OPER") && !nameGroup.equals("PRIM")) {
                            generationHTML.append("\n\t<tr>\n\t\t<td nowrap>&nbsp;</td>\n");
                            generationHTML.append("\t\t<td colspan=15 class=\"textRed\">Ошибка с количеством автоответов!</td>\n\t</tr>");
                            log("[e]Ошибка с количеством автоответов в группе или на канале!");
                          }
                          if (numberChannel != 0 && !nameGroup.equals("") &&!nameGroup.equals("OPER") && !nameGroup.equals("PRIM")) {
                            generationHTML.append("\n\t<tr>\n\t\t<td nowrap>&nbsp;</td>\n");
                            generationHTML.append("\t\t<td colspan=15 class=\"textRed\">Ошибка с количеством каналов!</td>\n\t</tr>");
                            log("[e]Ошибка с количеством каналов!");
                          }
                          generationHTML.append(new StringBuffer("\n\t<tr>\n\t\t<td nowrap class=\"textGeneration\">").append(tmp).append("</td>\n").toString());

                          // Lines that follow a group line are tried as description lines first.
                          isDescriptionGroupChannel = true;
                          nameGroup = tmp.substring(0, tmp.indexOf(","));
			  // Incremented before addGroup so that it equals the index the new group receives.
			  numberGroup++;
			  // addGroup also gives the group a null info slot, through setGroupName.
			  addGroup(nameGroup);
			  log(new StringBuffer("Added group \"").append(nameGroup).append("\"").toString());

                          // OPER and PRIM groups get one wide cell and no channel count; their
                          // info string is not set here.
                          if (nameGroup.equals("OPER") || nameGroup.equals("PRIM")) {
                            generationHTML.append(new StringBuffer("\t\t<td colspan=15 class=\"textGreen\">").append(this.getGroupName(numberGroup)).append("</td>\n").toString());
                          }else {
                            //выведем имя группы
                            generationHTML.append(new StringBuffer("\t\t<td class=\"textGreen\">").append(this.getGroupName(numberGroup)).append("</td>\n").toString());

                            //ЛОГИЧЕСКАЯ Группа
                            int pos = tmp.indexOf(",") + 1;
                            // The second comma-separated field is the channel count, with -1
                            // passed to StrToInt as its fallback. A line without a second comma
                            // makes substring throw, and the outer catch then ends the whole
                            // parse.
                            int countChannel = -1;
                            countChannel = utils.StrToInt(tmp.substring(pos, tmp.indexOf(",", pos)), -1);

                            // The channel count becomes the first token of the info string,
                            // replacing the null set by addGroup.
                            this.setInfoGroupAboutChannels(numberGroup, "" + countChannel);
                            generationHTML.append(new StringBuffer("\t\t<td>").append(this.getInfoGroupAboutChannels(numberGroup)).append("</td>\n").toString());

                            //добавим нужную информайию о группе
                            pos = tmp.indexOf(",", pos) + 1;
                            // Everything after the second comma goes through
                            // GetCountChannelsForInfo and is appended after the channel count,
                            // separated by a space.
                            generationHTML.append(new StringBuffer("\t\t<td colspan=13>").append(utilsAvtootvet.GetCountChannelsForInfo(tmp.substring(pos))).append("</td>\n").toString());
                            addInfoGroupAboutChannels(numberGroup, utilsAvtootvet.GetCountChannelsForInfo(tmp.substring(pos)));
                            // tmpCountChannel now holds the whole info string. For example, if it
                            // read "3 2 4 1", the reads below would take position 1 as the channel
                            // count 3 and position n + 1 as the expected avtootvets of channel n.
                            tmpCountChannel = getInfoGroupAboutChannels(numberGroup);
                          }
                          generationHTML.append("\t</tr>");
			  // A new group starts with no open channel or avtootvet.
			  numberChannel = 0;
			  numberAvtootvet = 0;
                          // Expected avtootvets of channel 1 are read from position 2.
                          countAvtootvet = utilsAvtootvet.getIntFromString(2, tmpCountChannel, " ");
			}else if (utils.Include(tmp, "*'(????????????'*")) {
			  //анализ на события: встретился Канал
			  if (numberAvtootvet == 0 && flagAvtootvetIVC && !nameGroup.equals("OPER") && !nameGroup.equals("PRIM")) {
			    numberChannel++;
			    addChannel(numberGroup);
			    // addChannel names the new channel null; this replaces the name with the group
			    // name at index numberChannel + 1.
			    setChannelName(numberGroup, numberChannel + 1, nameGroup);
			    log(new StringBuffer("Added channel № ").append(numberChannel).toString());
                            generationHTML.append("\n\t<tr>\n\t\t<td nowrap>&nbsp;</td>\n\t\t<td colspan=15>");
			    generationHTML.append(new StringBuffer("Начало канала № <font class=textGreen>").append(numberChannel).append("</font>, ожидается <font class=textGreen>").append(utilsAvtootvet.getIntFromString(numberChannel + 1, tmpCountChannel, " ")).append("</font> автоответов</font>\t</tr>").toString());
			    generationHTML.append("\t</tr>");
                            // The expected count for channel n sits at position n + 1 of the info
                            // string.
                            countAvtootvet = utilsAvtootvet.getIntFromString(numberChannel + 1, tmpCountChannel, " ");
			  }
			  // OPER and PRIM open a channel the same way but print the line without a
			  // start-of-channel row.
			  if (numberAvtootvet == 0 && flagAvtootvetIVC && (nameGroup.equals("OPER") || nameGroup.equals("PRIM"))) {
			    numberChannel++;
			    addChannel(numberGroup);
			    setChannelName(numberGroup, numberChannel + 1, nameGroup);
			    generationHTML.append(new StringBuffer("\n\t<tr>\n\t\t<td nowrap class=textGeneration>").append(tmp).append("</td>").toString());
			  }else {
			    // All other channel-pattern lines, including one that just opened a normal
			    // channel, print their row here.
			    generationHTML.append(new StringBuffer("\n\t<tr>\n\t\t<td nowrap class=textGeneration>").append(tmp).append("</td>\n").toString());
			  }
			  // Once the IVC avtootvet exists, every such line, even one with no parameters, gets
			  // a new 15-slot avtootvet at index numberAvtootvet of the current channel.
			  if (flagAvtootvetIVC == true){
			    //был добавлен автоответ ИВЦ, значит добвляем новый автоответ в канал
			    numberAvtootvet++;
			    this.addAvtootvet(numberGroup, numberChannel + 1);
			  }

			  // Number of parameters on the line, counted after the comment part is removed; a
			  // count of zero skips all the cell output below.
			  int count = utilsAvtootvet.GetCountParametrs(utilsAvtootvet.DeleteComment(tmp));

			  if (count > 0) {
			    // tmp2 holds the avtootvet number taken from the line.
			    tmp2 = utilsAvtootvet.GetNumberAvtootvet(tmp);
			    // The first line with parameters is not stored in a channel: its number goes to
			    // generation slot 0 and flagAvtootvetIVC turns true.
			    if (flagAvtootvetIVC == false) {
			      //первый автоответ с параметрами - автоответ ИВЦ

			      //добавляем на экран String &nbsp;
			      generationHTML.append(new StringBuffer("\t\t<td nowrap>&nbsp;</td>\n").toString());

			      flagAvtootvetIVC = true;
			      //добавим номер автоответа
                              this.setAvtootvetIVC(tmp2);
			      log("Added avtootvet IVC");
			    }else {
			      //добавим новый автоответ
			      setAvtootvetCountParametrs(Integer.valueOf(count), numberGroup, numberChannel + 1, numberAvtootvet);

			      // The position cell shows the group, channel and avtootvet numbers and the
			      // stored parameter count, for example "1, 2, 3 (7)".
			      generationHTML.append(new StringBuffer("\t\t<td nowrap>").append(numberGroup).append(", ").append(numberChannel).append(", ").append(numberAvtootvet).append(" (").append(getAvtootvetCountParametrs(numberGroup, numberChannel + 1, numberAvtootvet).toString()).append(")</td>\n").toString());

			      //добавим номер автоответа
			      this.setAvtootvetNumber(tmp2, numberGroup, numberChannel + 1, numberAvtootvet);
			      // Values are read back from the tree, so the HTML shows what was stored; after a
			      // stored failure the getters return null, which is shown as &nbsp;.
			      tmp2 = this.getAvtootvetNumber(numberGroup, numberChannel + 1, numberAvtootvet);
			    }

                            // Null or empty values become &nbsp; so the cell still renders.
                            if (tmp2 == null || tmp2.equals("")) tmp2 ="&nbsp;";
                            generationHTML.append(new StringBuffer("\t\t<td nowrap class=textGreen>").append(tmp2).append("</td>\n").toString());

			    // Both branches write one empty cell, so the row keeps its column layout.
			    if (count >= 2) {
			      //имя (логическое)
			      generationHTML.append("\t\t<td>&nbsp;</td>\n");
			    }else {
			      //имя (служебное)
			      generationHTML.append("\t\t<td>&nbsp;</td>\n");
			    }

			    // With at least three parameters the name is extracted into slot 2; otherwise an
			    // empty cell keeps the column.
			    if (count >= 3) {
			      //имя (формат=)
			      generationHTML.append("\t\t<td>");
			      tmp2 = utilsAvtootvet.GetNameAvtootvet(tmp);
			      setAvtootvetName(tmp2, numberGroup, numberChannel + 1, numberAvtootvet);

			      tmp2 = this.getAvtootvetName(numberGroup, numberChannel + 1, numberAvtootvet);
                              if (tmp2 == null || tmp2.equals("")) tmp2 ="&nbsp;";
			      generationHTML.append(new StringBuffer(tmp2).append("</td>\n").toString());
			    }else {
			      //имя (формат=)
			      generationHTML.append("\t\t<td>&nbsp;</td>\n");
			    }

			    // With at least four parameters the status is extracted into slot 3; otherwise an
			    // empty cell keeps the column.
			    if (count >= 4) {
			      //имя (статус=)
			      generationHTML.append("\t\t<td>");
			      tmp2 = utilsAvtootvet.GetStatusAvtootvet(tmp);
			      this.setAvtootvetStatus(tmp2, numberGroup, numberChannel + 1, numberAvtootvet);

			      tmp2 = this.getAvtootvetStatus(numberGroup, numberChannel + 1, numberAvtootvet);
                              if (tmp2 == null || tmp2.equals("")) tmp2 ="&nbsp;";
			      generationHTML.append(new StringBuffer(tmp2).append("</td>\n").toString());
			    }else {
			      //имя (статус=)
			      generationHTML.append("\t\t<td>&nbsp;</td>\n");
			    }

			    // Parameters 5 to 12 go into slots 4 to 11 (T1 to T8). Example: a count of 7
			    // stores parameters 5, 6 and 7 in slots 4 to 6, then the padding loop writes five
			    // empty cells, so the row always gets eight parameter cells.
			    int i;
			    //добавление на экран всех параметров
			    for(i = 5; i <= count && i <= 12; i++) {
			      generationHTML.append("\t\t<td>");
			      tmp2 = utilsAvtootvet.GetTParametrAvtootvet(tmp, i);
			      setAvtootvetParam(i - 1, tmp2, numberGroup, numberChannel + 1, numberAvtootvet);

                              // The cast holds because the value was stored from
                              // GetTParametrAvtootvet, which yields a String.
                              tmp2 = (String) getAvtootvetParam(i - 1, numberGroup, numberChannel + 1, numberAvtootvet);
                              if (tmp2 == null || tmp2.equals("")) tmp2 ="&nbsp;";

			      generationHTML.append(new StringBuffer(tmp2).append("</td>\n").toString());
			    }
			    // i continues where the first loop stopped and pads the row up to parameter 12.
			    for(; i <= 12;) {
			      //добавление пустых параметров
			      generationHTML.append("\t\t<td>&nbsp;</td>\n");
			      i++;
			    }

			    // Parameter 6 is T2, in slot 5. A non-empty T2 in a SOCA or SOCM group advances
			    // that type's counter; " ", "" and "<br>" count as empty.
			    if (count >= 6) {
			      tmp2 = this.getAvtootvetT2(numberGroup, numberChannel + 1, numberAvtootvet);
			      if (tmp2 != null && !tmp2.equals(" ") && !tmp2.equals("") && !tmp2.equals("<br>") && nameGroup.equals("SOCA")) countLogicGroupSOCA++;
			      else if (tmp2 != null && !tmp2.equals(" ") && !tmp2.equals("") && !tmp2.equals("<br>") && nameGroup.equals("SOCM")) countLogicGroupSOCM++;
			    }

			    // Логическая группа
			    generationHTML.append("\t\t<td nowrap>");

			    // SOCA and SOCM avtootvets store the current counter as their logical group, so
			    // consecutive avtootvets without a T2 share a number; other groups get an empty
			    // cell.
			    if (nameGroup.equals("SOCA")) {
			      this.setAvtootvetLogicalGroup(Integer.valueOf(countLogicGroupSOCA), numberGroup, numberChannel + 1, numberAvtootvet);
			      generationHTML.append(this.getAvtootvetLogicalGroup(numberGroup, numberChannel + 1, numberAvtootvet).toString());
			    }else if (nameGroup.equals("SOCM")) {
			      this.setAvtootvetLogicalGroup(Integer.valueOf(countLogicGroupSOCM), numberGroup, numberChannel + 1, numberAvtootvet);
			      generationHTML.append(this.getAvtootvetLogicalGroup(numberGroup, numberChannel + 1, numberAvtootvet).toString());
			    }else {
                              generationHTML.append("&nbsp;");
			    }

			    generationHTML.append("</td>\n");

			    // numberGroup is zero only before the first group line, so the comment cell is
			    // written for every avtootvet inside a group.
			    if (numberGroup > 0) {
			      //Комментарий
			      generationHTML.append("\t\t<td nowrap>");
			      tmp2 = utilsAvtootvet.GetCommentAvtootvet(tmp);
			      setAvtootvetComment(tmp2, numberGroup, numberChannel + 1, numberAvtootvet);

                              tmp2 = this.getAvtootvetComment(numberGroup, numberChannel + 1, numberAvtootvet);
                              if (tmp2 == null || tmp2.equals("")) tmp2 ="&nbsp;";
			      generationHTML.append(new StringBuffer(tmp2).append("</td>\n").toString());
			    }
			    generationHTML.append("\t</tr>");
			  }

                          // The channel is complete once it holds the expected number of
                          // avtootvets; an expected count of zero or less never closes it here.
                          // Example: with 4 expected, the fourth avtootvet line makes
                          // numberAvtootvet 4 and closes the channel.
                          if (countAvtootvet == numberAvtootvet && countAvtootvet > 0) {
                            generationHTML.append("\n\t<tr>\n\t\t<td nowrap>&nbsp;</td>\n");
                            // The reported count comes from the tree (channel size minus its name
                            // slot) and the expected one from the info string, so any mismatch
                            // shows side by side.
                            generationHTML.append(new StringBuffer("\t\t<td colspan=15>Конец канала № <font class=\"textGreen\">").append(numberChannel).append("</font>, автоответов - <font class=\"textGreen\">").append(this.getCountAvtootvetInChannel(numberGroup, numberChannel + 1)).append("</font> (ожидалось - <font class=\"textGreen\">").append(utilsAvtootvet.getIntFromString(numberChannel + 1, tmpCountChannel, " ")).append(")</font></td>\n\t</tr>").toString());

                            log(new StringBuffer("In channel № ").append(numberChannel).append(" added ").append(this.getCountAvtootvetInChannel(numberGroup, numberChannel + 1)).append(" avtootvets").toString());

                            // Reset so that the next channel-pattern line opens a new channel.
                            numberAvtootvet = 0;

                            // The group ends when the channel number reaches the channel count at
                            // position 1 of the info string; OPER and PRIM groups end after a
                            // single channel.
                            if (numberChannel == utilsAvtootvet.getIntFromString(1, tmpCountChannel, " ") || nameGroup.equals("OPER") || nameGroup.equals("PRIM")) {
                              generationHTML.append("\n\t<tr>\n\t\t<td nowrap>&nbsp;</td>\n");
                              generationHTML.append(new StringBuffer("\t\t<td colspan=15>Конец группы каналов, всего каналов - <font class=\"textGreen\">").append(this.getCountChannelInGroup(numberGroup)).append("</font><br>Автоответов в группе - <font class=\"textGreen\">").append(this.getCountAvtootvetInGroup(numberGroup)).append("</font></td>\n\t</tr>").toString());
                              log(new StringBuffer("In group \"").append(nameGroup).append("\" added ").append(this.getCountChannelInGroup(numberGroup)).append(" channels, ").append(this.getCountAvtootvetInGroup(numberGroup)).append(" avtootvets").toString());

                              // Reset so that the next group line does not raise the channel-count
                              // warning.
                              numberChannel = 0;
                            }
                          }
			}else {
			  // Unrecognised lines get a plain row unless they were already printed as description
			  // lines.
			  if (isDescriptionGroupChannel == false) {
			    generationHTML.append(new StringBuffer("\n\t<tr>\n\t\t<td nowrap class=\"textGeneration\">").append(tmp).append("</td>\n").toString());
			    generationHTML.append("\t\t<td colspan=15>&nbsp;</td>\n");
			    generationHTML.append("\t</tr>");
                          }
			}
		  }else {
			  // Empty and "*" lines are echoed with fifteen empty columns.
			  generationHTML.append(new StringBuffer("\n\t<tr>\n\t\t<td nowrap class=\"textGeneration\">").append(tmp).append("</td>\n").toString());
			  generationHTML.append("\t\t<td colspan=15>&nbsp;</td>\n");
			  generationHTML.append("\t</tr>");
                  }
		  // The next line starts right after the separator just consumed.
		  index = indexEnd;
		}while(indexEnd != generationMF.length());
	  }catch(Exception e) {
		error = true;
		errorParsing.append("error");
		log("[e]ERROR:");
		log(new StringBuffer("[e]").append(e.toString()).toString());
	  }
	  generationHTML.append("\n</table>");
	  // Totals come from the tree: groups exclude slot 0, and channels and avtootvets are summed
	  // per group; after a stored failure each total is -1.
	  generationHTML.append(new StringBuffer("<p><b>Количество групп в генерации - <font class=\"textGreen\">").append(this.getCountGroupInGeneration()).append("</font></br>").append("Количество каналов в генерации - <font class=\"textGreen\">").append(this.getCountChannelInGeneration()).append("</font></br>").append("Количество автоответов в генерации - <font class=\"textGreen\">").append(this.getCountAvtootvetInGeneration()).append("</font></b>").toString());
	}

	// active goes false only after the last log line, so isActive reports false only once all
	// output is written.
	log("Thread end");
	active = false;
  }

  public boolean isActive() {return active;}
  public java.io.PrintWriter getLogWriter() {return outWriter;}
  public void setLogWriter(java.io.PrintWriter out) {outWriter=out;}
  public java.io.PrintStream getLogStream() {return outStream;}
  public void setLogStream(java.io.PrintStream out) {outStream=out;}
  public StringBuffer getLogStringBuffer() {return outStringBuffer;}
  public void setLogStringBuffer(StringBuffer out) {outStringBuffer=out;}

  /**
   * Writes the same timestamped line to each non-null sink; the string buffer gets an explicit
   * newline because only the writer and stream use println.
   */
  public void log(String message) {
	if (outWriter != null) outWriter.println(new StringBuffer(dateFormat.format(new java.util.Date())).append(": ").append(message).toString());
	if (outStream != null) outStream.println(new StringBuffer(dateFormat.format(new java.util.Date())).append(": ").append(message).toString());
	if (outStringBuffer != null) outStringBuffer.append(new StringBuffer(dateFormat.format(new java.util.Date())).append(": ").append(message).append("\n").toString());
  }

  /**
   * Prints the throwable's text and, to the writer and stream, its stack trace.
   */
  public void log(Throwable t) {

	log(t,true);
  }

  /**
   * With print false the text line is skipped but stack traces are still printed; a null throwable
   * prints nothing.
   */
  public void log(Throwable t, boolean print) {
	if ((t != null) && print)	log(t.toString());
	if (outWriter != null && t != null) t.printStackTrace(outWriter);
	if (outStream != null && t != null) t.printStackTrace(outStream);
  }

  //организация ошибочных ситуаций
  private void setErrorException(String str, Exception e) {
	// Sets the sticky error flag, so all later accessor calls return at once; errorParsing is not
	// touched.
	error = true;
	errorTXT = new StringBuffer("[e]ERROR!\n").append(str).append("\n").append(e.toString()).toString();
	log(errorTXT);
  }

  /**
   * Each setError helper follows the same pattern: set the flag, build a multi-line message naming
   * the failing call and the bad value, and log it.
   */
  private void setErrorGenerationNull(String str) {
	error = true;
	errorTXT = new StringBuffer("[e]ERROR!\n").append(str).append("\n").append("generation = null").toString();
	log(errorTXT);
  }

  /**
   * Reports a group number that is not below generation.size().
   */
  private void setErrorIndexOutGeneration(String str, int numberGroup) {
	error = true;
	errorTXT = new StringBuffer("[e]ERROR!\n").append(str).append("\n").append("Number group (").append(numberGroup).append(") index out generation size (").append(generation.size()).append(")").toString();
	log(errorTXT);
  }

  /**
   * Reports a group lookup that returned null.
   */
  private void setErrorGroupNull(String str, int numberGroup) {
	error = true;
	errorTXT = new StringBuffer("[e]ERROR!\n").append(str).append("\n").append("group(").append(numberGroup).append(") = null").toString();
	log(errorTXT);
  }

  private void setErrorIndexOutGroup(String str, int numberGroup, int numberChannel) {
	error = true;
	Vector group = getGroup(numberGroup);
	errorTXT = new StringBuffer("[e]ERROR!\n").append(str).append("\n").append("Number channel (").append(numberChannel).append(") index out group size (").append(group.size()).append(")").toString();
	log(errorTXT);
  }

  /**
   * Reports a channel lookup that returned null.
   */
  private void setErrorChannelNull(String str, int numberGroup, int numberChannel) {
	error = true;
	errorTXT = new StringBuffer("[e]ERROR!\n").append(str).append("\n").append("Channel(").append(numberChannel).append(") = null, in group(").append(numberGroup).append(")").toString();
	log(errorTXT);
  }

  private void setErrorIndexOutChannel(String str, int numberGroup, int numberChannel, int numberAvtootvet) {
	error = true;
	Vector channel = getChannel(numberGroup, numberChannel);
	errorTXT = new StringBuffer("[e]ERROR!\n").append(str).append("\n").append("Number avtootvet (").append(numberAvtootvet).append(") index out channel size (").append(channel.size()).append(") in group (").append(numberGroup).append(")").toString();
	log(errorTXT);
  }

  /**
   * Reports an avtootvet lookup that returned null.
   */
  private void setErrorAvtootvetNull(String str, int numberGroup, int numberChannel, int numberAvtootvet) {
	error = true;
	errorTXT = new StringBuffer("[e]ERROR!\n").append(str).append("\n").append("Avtootvet(").append(numberAvtootvet).append(") = null, in channel (").append(numberChannel).append("), in group(").append(numberGroup).append(")").toString();
	log(errorTXT);
  }

  /**
   * Reached only when DEBUG and DEBUG_AVTOOTVET are both true.
   */
  private void printDebugAvtootvet(String str) {
	log(str);
  }

  /**
   * Logs the milliseconds elapsed since timeBegin; reached only when DEBUG_TIME_EXECUTE is true.
   */
  private void printDebugExecuteTime(String str, long timeBegin) {
	log(new StringBuffer("Time execute method ").append(str).append(": ").append(System.currentTimeMillis() - timeBegin).append(" ms.").toString());
  }

  /**
   * Each check below returns true when its condition holds and otherwise records the error and
   * returns false, so callers chain them with && and later checks run only after earlier ones
   * pass.
   */
  private boolean isGenerationNotNull(String method) {
	if (generation != null) return true;
	else this.setErrorGenerationNull(method);
	return false;
  }

  /**
   * Only the upper bound is checked; a negative number reaches Vector.get, which throws, and the
   * calling accessor's catch records the error.
   */
  private boolean isGroupNotIndexOutGeneration(String method, int numberGroup) {
	if (numberGroup < generation.size()) return true;
	else this.setErrorIndexOutGeneration(method, numberGroup);
	return false;
  }

  private boolean isGroupNotNull(String method, Vector group, int numberGroup) {
	if (group != null) return true;
	else this.setErrorGroupNull(method, numberGroup);
	return false;
  }

  /**
   * Compares against the whole group size, so indices 0 and 1, which hold strings, also pass this
   * check.
   */
  private boolean isChannelNotIndexOutGroup(String method, Vector group, int numberGroup, int numberChannel) {
	if (numberChannel < group.size()) return true;
	else this.setErrorIndexOutGroup(method, numberGroup, numberChannel);
	return false;
  }

  private boolean isChannelNotNull(String method, Vector channel, int numberGroup, int numberChannel) {
	if (channel != null) return true;
	else this.setErrorChannelNull(method, numberGroup, numberChannel);
	return false;
  }

  /**
   * Index 0, which holds the channel name, also passes this check.
   */
  private boolean isAvtootvetNotIndexOutChannel(String method, Vector channel, int numberGroup, int numberChannel, int numberAvtootvet) {
	if (numberAvtootvet < channel.size()) return true;
	else this.setErrorIndexOutChannel(method, numberGroup, numberChannel, numberAvtootvet);
	return false;
  }

  private boolean isAvtootvetNotNull(String method, Vector avtootvet, int numberGroup, int numberChannel, int numberAvtootvet) {
	if (avtootvet != null) return true;
	else this.setErrorAvtootvetNull(method, numberGroup, numberChannel, numberAvtootvet);
	return false;
  }

  //проецируемые методы
  public void setAvtootvetIVC(String avtootvet) {
	// Every accessor starts with this guard, so none runs after a failure until run clears the
	// flag.
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("setAvtootvetIVC(\"").append(avtootvet).append("\")").toString();

	try {
	  if (this.isGenerationNotNull(method)) {
		// Replaces slot 0 if it exists, otherwise creates it; on an empty vector this reserves the
		// slot ahead of the groups.
		if (generation.size() > 0) generation.set(0, avtootvet);
		else generation.add(avtootvet);

		if (DEBUG && DEBUG_AVTOOTVET) this.printDebugAvtootvet(new StringBuffer(method).append("\nsetAvtootvetIVC(").append((String)generation.get(0)).append(")").toString());
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  /**
   * Returns slot 0 as a String; an empty generation counts as a failure and sets the error flag.
   */
  public String getAvtootvetIVC() {
	if (error == true) return null;

	long timeBegin = System.currentTimeMillis();
	String method = "getAvtootvetIVC()";
	String result = null;

	try {
	  if (this.isGenerationNotNull(method)) {
          if (generation.size() > 0) result = (String) this.generation.get(0);
		  else {
			error = true;
			errorTXT = "ERROR!\ngetAvtootvetIVC()\ngeneration.size() = 0";
			log(errorTXT);
		  }
	  }
	}catch (Exception e) {
	  this.setErrorException("getAvtootvetIVC()", e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Adds a group with a null name.
   */
  public void addGroup() {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = "addGroup()";

	this.addGroup(null);

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  /**
   * Appends an empty group vector and then names it at index size - 1, which also adds its info
   * slot, so a new group ends up as [name, null].
   */
  public void addGroup(String name) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("addGroup(\"").append(name).append("\")").toString();

	try {
	  if (this.isGenerationNotNull(method)) {
		Vector group = new Vector();
		generation.add(group);

		this.setGroupName(generation.size() - 1, name);
	  }
	}catch (Exception e) {
	  this.setErrorException(new StringBuffer("addGroup(\"").append(name).append("\")").toString(), e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  /**
   * Private lookup behind every group, channel and avtootvet accessor; returns null when the
   * number is out of range or an error is stored.
   */
  private Vector getGroup(int numberGroup) {
	if (error == true) return null;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("getGroup(").append(numberGroup).append(")").toString();
	Vector result = null;

	try {
	  if (this.isGenerationNotNull(method) && this.isGroupNotIndexOutGeneration(method, numberGroup)) {
		result = (Vector) generation.get(numberGroup);
	  }
	}catch (Exception e) {
	  this.setErrorException(new StringBuffer("getGroup(").append(numberGroup).append(")").toString(), e);
	  result = null;
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Writes slot 0 of the group, then calls addInfoGroupAboutChannels with null, which creates the
   * info slot on a group that has only its name.
   */
  public void setGroupName(int numberGroup, String name) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("setGroupName(").append(numberGroup).append(", \"").append(name).append("\")").toString();

	try {
	  Vector group = this.getGroup(numberGroup);

	  if (this.isGroupNotNull(method, group, numberGroup)) {
		if (group.size() == 0) group.add(name);
		else group.set(0, name);
		this.addInfoGroupAboutChannels(numberGroup, null);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  /**
   * Returns slot 0 of the group; null when the group is missing or an error is stored.
   */
  public String getGroupName(int numberGroup) {
	if (error == true) return null;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("getGroupName(").append(numberGroup).append(")").toString();
	String result = null;

	try {
	  Vector group = this.getGroup(numberGroup);

	  if (this.isGroupNotNull(method, group, numberGroup)) {
		result = (String) group.get(0);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Appends str to the info string in slot 1, separated by a space; a missing or empty info string
   * is replaced by str. Example: info "3" plus "2 4" becomes "3 2 4". The group must already hold
   * its name in slot 0.
   */
  public void addInfoGroupAboutChannels(int numberGroup, String str) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("addInfoGroupAboutChannels(").append(numberGroup).append(", \"").append(str).append("\")").toString();

	try {
	  Vector group = this.getGroup(numberGroup);

	  if (this.isGroupNotNull(method, group, numberGroup)) {
                String tmpInfoGroupAboutChannel = null;
                if (group.size() > 1) tmpInfoGroupAboutChannel = (String) group.get(1);
                if (tmpInfoGroupAboutChannel != null) {
                  if (tmpInfoGroupAboutChannel.length() > 0) tmpInfoGroupAboutChannel = new StringBuffer().append(tmpInfoGroupAboutChannel).append(" ").append(str).toString();
                  else tmpInfoGroupAboutChannel = str;
                }else {
                  tmpInfoGroupAboutChannel = str;
                }
		// A one-element group gets the slot added, because Vector.set fails on a missing index;
		// larger groups are updated through setInfoGroupAboutChannels.
		if (group.size() == 1) group.add(tmpInfoGroupAboutChannel);
		else this.setInfoGroupAboutChannels(numberGroup, tmpInfoGroupAboutChannel);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  /**
   * Replaces the info string in slot 1. On a group that has only its name, the slot is created
   * through addInfoGroupAboutChannels; the two methods call each other only across the size-1
   * boundary, so they never loop.
   */
  public void setInfoGroupAboutChannels(int numberGroup, String str) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("setInfoGroupAboutChannels(").append(numberGroup).append(", \"").append(str).append("\")").toString();

	try {
	  Vector group = this.getGroup(numberGroup);

	  if (this.isGroupNotNull(method, group, numberGroup)) {
		if (group.size() == 1) this.addInfoGroupAboutChannels(numberGroup, str);
		else group.set(1, str);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  /**
   * Returns slot 1 of the group; a group without that slot makes get throw, which is recorded as
   * an error.
   */
  public String getInfoGroupAboutChannels(int numberGroup) {
	if (error == true) return null;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("getInfoGroupAboutChannels(").append(numberGroup).append(")").toString();
	String result = null;

	try {
	  Vector group = this.getGroup(numberGroup);

	  if (this.isGroupNotNull(method, group, numberGroup)) {
		result = (String) group.get(1);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Adds a channel with a null name.
   */
  public void addChannel(int numberGroup) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("addChannel(").append(numberGroup).append(")").toString();

	this.addChannel(numberGroup, null);

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  /**
   * Appends an empty channel vector after the existing slots and then names it. Its index is
   * group.size() - 1, which for the n-th channel is n + 1.
   */
  public void addChannel(int numberGroup, String channelName) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("addChannel(").append(numberGroup).append(", \"").append(channelName).append("\")").toString();

	try {
	  Vector group = this.getGroup(numberGroup);

	  if (this.isGroupNotNull(method, group, numberGroup)) {
		Vector channel = new Vector();
		group.add(channel);

		this.setChannelName(numberGroup, group.size() - 1, channelName);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  /**
   * Returns the entry at numberChannel of the group. Indices 0 and 1 hold strings, so casting them
   * fails and is recorded as an error; callers pass the channel number + 1.
   */
  public Vector getChannel(int numberGroup, int numberChannel) {
	if (error == true) return null;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("getChannel(").append(numberGroup).append(", ").append(numberChannel).append(")").toString();
	Vector result = null;

	try {
	  Vector group = this.getGroup(numberGroup);

	  if (this.isGroupNotNull(method, group, numberGroup) && this.isChannelNotIndexOutGroup(method, group, numberGroup, numberChannel)) {
		result = (Vector) group.get(numberChannel);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	  result = null;
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Writes slot 0 of the channel, creating it when the channel is still empty.
   */
  public void setChannelName(int numberGroup, int numberChannel, String channelName) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("setChannelName(").append(numberGroup).append(", ").append(numberChannel).append(", \"").append(channelName).append("\")").toString();

	try {
	  Vector channel = this.getChannel(numberGroup, numberChannel);

	  if (this.isChannelNotNull(method, channel, numberGroup, numberChannel)) {
		if (channel.size() > 0) channel.set(0, channelName);
		else channel.add(channelName);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  /**
   * Returns slot 0 of the channel.
   */
  public String getChannelName(int numberGroup, int numberChannel) {
	if (error == true) return null;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("getChannelName(").append(numberGroup).append(", ").append(numberChannel).append(")").toString();
	String result = null;

	try {
	  Vector channel = this.getChannel(numberGroup, numberChannel);

	  if (this.isChannelNotNull(method, channel, numberGroup, numberChannel)) {
		result = (String) channel.get(0);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	  result = null;
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Adds an avtootvet with null in slot 0.
   */
  public void addAvtootvet(int numberGroup, int numberChannel) {
	this.addAvtootvet(numberGroup, numberChannel, null);
  }

  /**
   * Appends a new avtootvet: slot 0 gets avtootvetName and the other fourteen slots get null, so
   * the slot setters can use Vector.set later. The new avtootvet's index equals the number of
   * avtootvets now in the channel.
   */
  public void addAvtootvet(int numberGroup, int numberChannel, String avtootvetName) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("addAvtootvet(").append(numberGroup).append(", ").append(numberChannel).append(", \"").append(avtootvetName).append("\")").toString();

	try {
	  Vector channel = this.getChannel(numberGroup, numberChannel);

	  if (this.isChannelNotNull(method, channel, numberGroup, numberChannel)) {
		Vector avtootvet = new Vector();
		avtootvet.add(avtootvetName);
        for (int i = 1; i < COUNT_PARAM_AVTOOTVET; i++) avtootvet.add(null);
		channel.add(avtootvet);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  /**
   * Returns the avtootvet at index numberAvtootvet; index 0 holds the channel name, so avtootvet
   * numbers start at 1.
   */
  public Vector getAvtootvet(int numberGroup, int numberChannel, int numberAvtootvet) {
	if (error == true) return null;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("getAvtootvet(").append(numberGroup).append(", ").append(numberChannel).append(", ").append(numberAvtootvet).append(")").toString();
	Vector result = null;

	try {
	  Vector channel = this.getChannel(numberGroup, numberChannel);

	  if (this.isChannelNotNull(method, channel, numberGroup, numberChannel) && this.isAvtootvetNotIndexOutChannel(method, channel, numberGroup, numberChannel, numberAvtootvet)) {
		result = (Vector) channel.get(numberAvtootvet);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	  result = null;
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Stores value in one slot of the avtootvet. A slot outside 0 to 14 makes Vector.set throw,
   * which sets the error flag and stops all later accessors.
   */
  public void setAvtootvetParam(int numberParam, Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("setAvtootvetParam(").append(numberParam).append(", ").append(value).append(", ").append(numberGroup).append(", ").append(numberChannel).append(", ").append(numberAvtootvet).append(")").toString();

	try {
	  Vector avtootvet = this.getAvtootvet(numberGroup, numberChannel, numberAvtootvet);

	  if (this.isAvtootvetNotNull(method, avtootvet, numberGroup, numberChannel, numberAvtootvet)) {
		avtootvet.set(numberParam, value);

		if (DEBUG && DEBUG_AVTOOTVET) this.printDebugAvtootvet(new StringBuffer(method).append("\n").append(avtootvet.get(numberParam)).toString());
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  /**
   * A slot beyond the end of the vector returns null instead of failing.
   */
  public Object getAvtootvetParam(int numberParam, int numberGroup, int numberChannel, int numberAvtootvet) {
	if (error == true) return null;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("getAvtootvetParam(").append(numberParam).append(", ").append(numberGroup).append(", ").append(numberChannel).append(", ").append(numberAvtootvet).append(")").toString();
	Object result = null;

	try {
	  Vector avtootvet = this.getAvtootvet(numberGroup, numberChannel, numberAvtootvet);

	  if (this.isAvtootvetNotNull(method, avtootvet, numberGroup, numberChannel, numberAvtootvet) && (numberParam < avtootvet.size())) {
		result = avtootvet.get(numberParam);
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	  result = null;
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Slot 0 also receives the name passed to addAvtootvet, so setting the number replaces that
   * name.
   */
  public void setAvtootvetNumber(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("setAvtootvetNumber(").append(value).append(", ").append(numberGroup).append(", ").append(numberChannel).append(", ").append(numberAvtootvet).append(")").toString();

	this.setAvtootvetParam(0, value, numberGroup, numberChannel, numberAvtootvet);

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  public String getAvtootvetNumber(int numberGroup, int numberChannel, int numberAvtootvet) {
	if (error == true) return null;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("getAvtootvetNumber(").append(numberGroup).append(", ").append(numberChannel).append(", ").append(numberAvtootvet).append(")").toString();
	String result = null;

	result = (String) this.getAvtootvetParam(0, numberGroup, numberChannel, numberAvtootvet);

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Name is stored in slot 2.
   */
  public void setAvtootvetName(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("setAvtootvetName(").append(value).append(", ").append(numberGroup).append(", ").append(numberChannel).append(", ").append(numberAvtootvet).append(")").toString();

	this.setAvtootvetParam(2, value, numberGroup, numberChannel, numberAvtootvet);

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  public String getAvtootvetName(int numberGroup, int numberChannel, int numberAvtootvet) {
	if (error == true) return null;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("getAvtootvetName(").append(numberGroup).append(", ").append(numberChannel).append(", ").append(numberAvtootvet).append(")").toString();
	String result = null;

	result = (String) this.getAvtootvetParam(2, numberGroup, numberChannel, numberAvtootvet);

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Status is stored in slot 3.
   */
  public void setAvtootvetStatus(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	if (error == true) return;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("setAvtootvetStatus(").append(value).append(", ").append(numberGroup).append(", ").append(numberChannel).append(", ").append(numberAvtootvet).append(")").toString();

	this.setAvtootvetParam(3, value, numberGroup, numberChannel, numberAvtootvet);

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);
  }

  public String getAvtootvetStatus(int numberGroup, int numberChannel, int numberAvtootvet) {
	if (error == true) return null;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("getAvtootvetStatus(3, ").append(numberGroup).append(", ").append(numberChannel).append(", ").append(numberAvtootvet).append(")").toString();
	String result = null;

	result = (String) this.getAvtootvetParam(3, numberGroup, numberChannel, numberAvtootvet);

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * The T1 to T8, comment, count and logical-group accessors skip their own guard and timing, but
   * the guard in setAvtootvetParam and getAvtootvetParam still applies.
   */
  public void setAvtootvetT1(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	this.setAvtootvetParam(4, value, numberGroup, numberChannel, numberAvtootvet);
  }

  public String getAvtootvetT1(int numberGroup, int numberChannel, int numberAvtootvet) {
	return (String) this.getAvtootvetParam(4, numberGroup, numberChannel, numberAvtootvet);
  }

  public void setAvtootvetT2(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	this.setAvtootvetParam(5, value, numberGroup, numberChannel, numberAvtootvet);
  }

  public String getAvtootvetT2(int numberGroup, int numberChannel, int numberAvtootvet) {
	return (String) this.getAvtootvetParam(5, numberGroup, numberChannel, numberAvtootvet);
  }

  public void setAvtootvetT3(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	this.setAvtootvetParam(6, value, numberGroup, numberChannel, numberAvtootvet);
  }

  public String getAvtootvetT3(int numberGroup, int numberChannel, int numberAvtootvet) {
	return (String) this.getAvtootvetParam(6, numberGroup, numberChannel, numberAvtootvet);
  }

  public void setAvtootvetT4(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	this.setAvtootvetParam(7, value, numberGroup, numberChannel, numberAvtootvet);
  }

  public String getAvtootvetT4(int numberGroup, int numberChannel, int numberAvtootvet) {
	return (String) this.getAvtootvetParam(7, numberGroup, numberChannel, numberAvtootvet);
  }

  public void setAvtootvetT5(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	this.setAvtootvetParam(8, value, numberGroup, numberChannel, numberAvtootvet);
  }

  public String getAvtootvetT5(int numberGroup, int numberChannel, int numberAvtootvet) {
	return (String) this.getAvtootvetParam(8, numberGroup, numberChannel, numberAvtootvet);
  }

  public void setAvtootvetT6(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	this.setAvtootvetParam(9, value, numberGroup, numberChannel, numberAvtootvet);
  }

  public String getAvtootvetT6(int numberGroup, int numberChannel, int numberAvtootvet) {
	return (String) this.getAvtootvetParam(9, numberGroup, numberChannel, numberAvtootvet);
  }

  public void setAvtootvetT7(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	this.setAvtootvetParam(10, value, numberGroup, numberChannel, numberAvtootvet);
  }

  public String getAvtootvetT7(int numberGroup, int numberChannel, int numberAvtootvet) {
	return (String) this.getAvtootvetParam(10, numberGroup, numberChannel, numberAvtootvet);
  }

  public void setAvtootvetT8(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	this.setAvtootvetParam(11, value, numberGroup, numberChannel, numberAvtootvet);
  }

  public String getAvtootvetT8(int numberGroup, int numberChannel, int numberAvtootvet) {
	return (String) this.getAvtootvetParam(11, numberGroup, numberChannel, numberAvtootvet);
  }

  public void setAvtootvetComment(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	this.setAvtootvetParam(12, value, numberGroup, numberChannel, numberAvtootvet);
  }

  public String getAvtootvetComment(int numberGroup, int numberChannel, int numberAvtootvet) {
	return (String) this.getAvtootvetParam(12, numberGroup, numberChannel, numberAvtootvet);
  }

  /**
   * run stores an Integer here, so the getter returns Object.
   */
  public void setAvtootvetCountParametrs(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	this.setAvtootvetParam(13, value, numberGroup, numberChannel, numberAvtootvet);
  }

  public Object getAvtootvetCountParametrs(int numberGroup, int numberChannel, int numberAvtootvet) {
	return this.getAvtootvetParam(13, numberGroup, numberChannel, numberAvtootvet);
  }

  /**
   * run stores the SOCA or SOCM counter here as an Integer.
   */
  public void setAvtootvetLogicalGroup(Object value, int numberGroup, int numberChannel, int numberAvtootvet) {
	this.setAvtootvetParam(14, value, numberGroup, numberChannel, numberAvtootvet);
  }

  public Object getAvtootvetLogicalGroup(int numberGroup, int numberChannel, int numberAvtootvet) {
	return this.getAvtootvetParam(14, numberGroup, numberChannel, numberAvtootvet);
  }

  /**
   * Counts every slot except slot 0, which holds the IVC number; for example, a generation of size
   * 4 gives 3. An empty generation gives -1.
   */
  public int getCountGroupInGeneration() {
	if (error == true) return -1;

	long timeBegin = System.currentTimeMillis();
	String method = "getCountGroup()";
	int result = -1;

	try {
	  if (this.isGenerationNotNull(method)) result = generation.size() - 1;
	}catch (Exception e) {
	  this.setErrorException(method, e);
	  result = -1;
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Channel count is the group size minus the name and info slots; for example, [name, info,
   * channel, channel] gives 2.
   */
  public int getCountChannelInGroup(int numberGroup) {
	if (error == true) return -1;

	long timeBegin = System.currentTimeMillis();
	String method = "getCountChannelInGroup()";
	int result = -1;

	try {
	  Vector group = this.getGroup(numberGroup);
	  if (this.isGroupNotNull(method, group, numberGroup)) result = group.size() - 2;
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  /**
   * Avtootvet count is the channel size minus its name slot.
   */
  public int getCountAvtootvetInChannel(int numberGroup, int numberChannel) {
	if (error == true) return -1;

	long timeBegin = System.currentTimeMillis();
	String method = new StringBuffer("getCountAvtootvetInChannel(").append(numberGroup).append(")").toString();
	int result = -1;

	try {
	  Vector channel = getChannel(numberGroup, numberChannel);

	  if (this.isChannelNotNull(method, channel, numberGroup, numberChannel)) result = channel.size() - 1;
	}catch (Exception e) {
	  this.setErrorException(method, e);
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  public int getCountChannelInGeneration() {
	if (error == true) return -1;

	long timeBegin = System.currentTimeMillis();
	String method = "getCountChannelInGeneration()";
	int result = -1;

	try {
	  if (this.isGenerationNotNull(method)) {
		result = 0;
		// Starts at index 1 to skip the IVC slot.
		for (int i = 1; i < generation.size(); i++) {
		  result += getCountChannelInGroup(i);
		}
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	  result = -1;
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  public int getCountAvtootvetInGroup(int numberGroup) {
	if (error == true) return -1;

	long timeBegin = System.currentTimeMillis();
	String method = "getCountAvtootvetInGroup()";
	int result = -1;

	try {
	  Vector group = this.getGroup(numberGroup);

	  if (this.isGroupNotNull(method, group, numberGroup)) {
		result = 0;
		// Starts at index 2, the first channel, past the name and info slots.
		for (int j = 2; j < group.size(); j++) {
		  result += getCountAvtootvetInChannel(numberGroup, j);
		}
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	  result = -1;
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  public int getCountAvtootvetInGeneration() {
	if (error == true) return -1;

	long timeBegin = System.currentTimeMillis();
	String method = "getCountAvtootvetInGeneration()";
	int result = -1;

	try {
	  if (this.isGenerationNotNull(method)) {
		result = 0;
		// Starts at index 1 to skip the IVC slot; each group's total is summed over its channels.
		for (int i = 1; i < generation.size(); i++) {
		  result += getCountAvtootvetInGroup(i);
		}
	  }
	}catch (Exception e) {
	  this.setErrorException(method, e);
	  result = -1;
	}

	if (DEBUG && DEBUG_TIME_EXECUTE) this.printDebugExecuteTime(method, timeBegin);

	return result;
  }

  public void setLog(Log log)
  {
	  this.log = log;
  }
}
