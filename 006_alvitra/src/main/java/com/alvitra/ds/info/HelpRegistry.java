package com.alvitra.ds.info;

import com.alvitra.cli.ds.DataspaceType;
import com.alvitra.ds.mf.OperationVisibleCondition;
import com.alvitra.ds.mf.OperationVisibleConditionByClassName;
import com.alvitra.ds.schema.collection.qspace.pqueue.ProcessQueueCollection;
import com.alvitra.sef.factory.connection.AbstractSetFetchSizeOperation;
import com.alvitra.slex.SetTransferBufferSizeOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Holds shared help texts, format templates and visibility checks used when help entries are
 * built. Every member here is static.
 */
public class HelpRegistry {
	public static final String ALL_DATASPACE_TYPES = "ALL";

	enum Tag {
		REPLICATION("replication"),
		SESSION("session"),
		PROCESS_QUEUE("processqueue"),
		QUEUE("queue"),
		HADOOP("hadoop"),
		JFT("jft"),
		FILE("file"),
		SECURITY("security"),
		GRANT("grant"),
		TIMER("timer"),
		DUMP("dump"),
		DATASPACE("dataspace"),
		VIRTUAL("virtual"),
		REFERENCE_LINK("referencelink"),
		SNAPSHOT("snapshot"),
		DROP("drop"),
		FIND("find");


		/**
		 * addTag reads this field, not Enum.name(), so tags hold the lowercase labels:
		 * PROCESS_QUEUE is stored as "processqueue".
		 */
		private final String name;

		Tag(String name) {
			this.name = name;
		}
	}

	private static String SOURCE_NAME_DESCRIPTION =
			"Parameter <Source Name> must have the following format: <NodeName>://<DataspaceType>.<DataspaceName>:<CollectionName> and must be concluded in square brackets.\n"
					+ "NodeName can be omitted if operation is executed in node that owns the dataspace with replication source.\n"
					+ "NodeName, DataspaceType and DataspaceName can be omitted if operation is executed in dataspace that owns the source.\n"
					+ "If CollectionName or DataspaceName contain special symbols like dot(.) or dollar sign($) then names should be concluded in square brackets.";

	private static String REPLICATION_QUEUE_NAME_DESCRIPTION =
			"Parameter <Queue Name> must have the following format: <NodeName>://<QueueName> and must be concluded in square brackets.\n"
					+ "QueueName has the following format rsq.<ReplicationSourceDataspaceType>.<ReplicationSourceDataspaceName>.<ReplicationSourceName>.\n"
					+ "NodeName and ReplicationSourceDataspaceType can be omitted if operation is executed in node that owns the replication queue.";
	private static String REPLICA_NAME_DESCRIPTION =
			"Replica Name must have the following format: <NodeName>://<DataspaceType>.<DataspaceName>:<ReplicaName> and\n"
					+ "must be enclosed in square brackets.\n"
					+ "Node Name can be omitted if operation is executed in a node that owns the replica dataspace.\n"
					+ "Node Name, Dataspace Type and Dataspace Name can be omitted if operation is executed in dataspace that owns the replica.\n"
					+ "If Replica Name or Dataspace Name contain special symbols like dot(.) or dollar sign($) then names\n"
					+ "should also be enclosed in square brackets.";

	/**
	 * The timestamp format at the end matches the MM/dd/yy HH:mm:ss.SSS entry under "Other
	 * formats" in JAVA_DATE_FORMAT_SYNTAX, so the two texts must change together.
	 */
	private final static String LOG_RECORD_PATTERN_SYNTAX = "Alvitra filter can be specified using the following placeholders:\n" +
			"   - N  - number\n" +
			"   - d  - digit\n" +
			"   - W  - word including digits\n" +
			"   - CN - class name\n" +
			"   - IP - IP address\n" +
			"   - QS - quoted string\n" +
			"   - all other symbols - delimiters stay as they are\n" +
			"   - there can be zero or more whitespaces between delimiter and others\n" +
			"   - space in the filter means one or more spaces\n" +
			"\n" +
			"Alvitra log records start filter can be described as following:\n" +
			"   [N/N/N N:N:N.N] [W] [W] [CN] W W W...\n" +
			"Timestamp filter can be defined as:\n" +
			"   N/N/N N:N:N.N\n" +
			"Timestamp format can defined as:\n" +
			"   MM/dd/yy HH:mm:ss.SSS\n";

	/**
	 * In the date.toString samples a doubled quote '' stands for one literal quote inside the
	 * single-quoted argument. So 'yyyy-MM-dd''T''HH:mm:ss.SSSXXX' passes the pattern
	 * yyyy-MM-dd'T'HH:mm:ss.SSSXXX.
	 */
	public final static String JAVA_DATE_FORMAT_SYNTAX = "Timestamp format should be specified using Java date format syntax:\n" +
			"\n" +
			"  Letter   Date or Time Component            Presentation         Examples\n" +
			"  G        Era designator                    Text                 AD\n" +
			"  y        Year                              Year                 1996; 96\n" +
			"  Y        Week year                         Year                 2009; 09\n" +
			"  M        Month in year (context sensitive) Month                July; Jul; 07\n" +
			"  L        Month in year (standalone form)   Month                July; Jul; 07\n" +
			"  w        Week in year                      Number               27\n" +
			"  W        Week in month                     Number               2\n" +
			"  D        Day in year                       Number               189\n" +
			"  d        Day in month                      Number               10\n" +
			"  F        Day of week in month              Number               2\n" +
			"  E        Day name in week                  Text                 Tuesday; Tue\n" +
			"  u        Day number of week (1 = Monday, ) Number               1\n" +
			"  a        Am/pm marker                      Text                 PM\n" +
			"  H        Hour in day (0-23)                Number               0\n" +
			"  k        Hour in day (1-24)                Number               24\n" +
			"  K        Hour in am/pm (0-11)              Number               0\n" +
			"  h        Hour in am/pm (1-12)              Number               12\n" +
			"  m        Minute in hour                    Number               30\n" +
			"  s        Second in minute                  Number               55\n" +
			"  S        Millisecond                       Number               978\n" +
			"  z        Time zone                         General time zone    Pacific Standard Time; PST; GMT-08:00\n" +
			"  Z        Time zone                         RFC 822 time zone    -0800; +0800\n" +
			"  X        Time zone                         ISO 8601 time zone   -08; +08; Z\n" +
			"  XX       Time zone                         ISO 8601 time zone   -0800; +0800\n" +
			"  XXX      Time zone                         ISO 8601 time zone   -08:00; +08:00\n" +
			"\n\n" +
			"By default date and timestamp are serialized in local timezone. To append timezone name/value use z,Z or X placeholders.\n" +
			"To serialize date or timestamp in UTC timezone, append 'Z' placeholder to the end: yyyy-MM-dd'T'HH:mm:ss'Z'\n\n"+
			"The following date/timestamp formats are also used as default during date/timestamp deserialization:\n" +
			"   yyyy-MM-dd'T'HH:mm:ss\n" +
			"   yyyy-MM-dd'T'HH:mm:ss.SSS\n" +
			"   yyyy-MM-dd'T'HH:mm:ssX\n" +
			"   yyyy-MM-dd'T'HH:mm:ss.SSSX\n" +
			"   yyyy-MM-dd'T'HH:mm:ssXX\n" +
			"   yyyy-MM-dd'T'HH:mm:ss.SSSXX\n" +
			"   yyyy-MM-dd'T'HH:mm:ssXXX\n" +
			"   yyyy-MM-dd'T'HH:mm:ss.SSSXXX\n" +
			"   yyyy-MM-dd'T'HH:mm:ss z\n" +
			"   yyyy-MM-dd'T'HH:mm:ss.SSS z\n" +
			"\n"+
			"Default Dataspace formats (used in dataspace queries, and displayed in console):\n" +
			"   yyyy-MM-dd HH:mm:ss - date\n" +
			"   MM-yyyy-dd - sqldate\n" +
			"   ss:HH:mm - sqltime\n" +
			"   MM-yyyy-dd HH:mm:ss.SSS - sqltimestamp\n" +
			"\n" +
			"Other formats:\n\n" +
			"   MM/dd/yy HH:mm:ss.SSS\n" +
			"   yyyy-MM-dd'T'HH:mm:ssX\n" +
			"   yyyy-MM-dd'T'HH:mm:ss'Z'\n" +
			"\n"+
			"Date unit samples:\n" +
			"    date.toString(now(), 'yyyy-MM-dd HH:mm:ss.SSS')\n" +
			"    date.toString(now(), 'yyyy-MM-dd''T''HH:mm:ss.SSSXXX')\n" +
			"    date.toString(now(), 'yyyy-MM-dd HH:mm:ss.SSS z')\n" +
			"    date.toString(now(), 'yyyy-MM-dd''T''HH:mm:ss.SSS''Z''')\n" +
			"\n" +
			"    date.fromString('2024-03-22T06:44:56.156Z')\n" +
			"    date.fromString('2024-03-22T06:44:56.156+03')\n" +
			"    date.fromString('2024-03-22T06:44:56.156 PST')\n\n";

	/**
	 * Worked figures from the formulas in this text: for 1,000,000 rows an AVL index takes about
	 * 16*1,000,000*1.5 = 24,000,000 bytes, and a READ-ONLY index takes 4*1,000,000 = 4,000,000
	 * bytes.
	 */
	public static String SNAPSHOT_INDEX_HELP = "Additionally, there are two index types supported by SNAPSHOT table:\n\n" +
			"- AVL INDEX\n" +
			" \n" +
			"    This index is based on AVL tree and automatically rebuilt during row insert/update/delete).\n" +
			"    This index is useful when a SNAPSHOT TABLE is in read-write mode or being updated by an\n" +
			"    active event stream.  It improves random access and range search at the expense of gradually\n" +
			"    declining performance in logarithmic fashion.  Large tables will impact modification performance\n" +
			"    and 'push back' on any data producing streams. A Primary Key (if defined) is based on AVL index.\n\n" +
			"    Index memory consumption is approximately 16*(rows count)*1.5 bytes. Use DESCRIBE COLLECTION\n" +
			"    with STATISTICS option to see how much resources a SNAPSHOT TABLE consumes.\n\n"+
			"- READ-ONLY INDEX\n\n" +
			"    This index can only be created or re-built on SNAPSHOT TABLES with data in READ-ONLY mode. Once\n" +
			"    such a SNAPSHOT is modified, a READ-ONLY index needs to be rebuilt using BUILD SNAPSHOT INDEX.\n\n" +
			"    If a READ-ONLY index is not re-built it will not be used in conditional expressions. The DESCRIBE\n" +
			"    command will show whether an index is Valid or not. A READ-ONLY index cannot be unique.  A re-build\n" +
			"    operation duration increases exponentially as the number of rows increases.  However, if multiple\n" +
			"    indices are defined, they will be re-built in parallel, resulting in very fast execution.  SNAPSHOT\n" +
			"    TABLES may therefore be re-indexed on the fly as their content changes, providing for adequate\n" +
			"    trade-off between performance and occasional, bulk data modification.\n\n" +
			"    Memory consumption for READ-ONLY INDEX is 4*(rows count) bytes.\n";

	/**
	 * Template with two %s slots that both take the same object kind, e.g.
	 * String.format(ANALYZE_COMMAND_DESC, "table", "table"). Passing only one argument throws
	 * MissingFormatArgumentException.
	 */
	public static String ANALYZE_COMMAND_DESC = "Analyzes specified %s and returns list of dependencies or references from/to this %s.\n" +
			"By default only external references and dependencies are analyzed.\n" +
			"By default only non-system dependencies/references are displayed. Specify ALL to include system dependencies/references.\n" +
			"Default depth is 1 for dependencies and infinity for references.";

	/**
	 * Has a single %s slot for the object kind that follows "analyze".
	 */
	public static String ANALYZE_COMMAND_SYNTAX = "analyze %s [<name>]\n" +
			"     { dependencies | references } [ all ]\n" +
			"     [ with local ] [ with external ] [ depth <depth> ]";

	public static String ANALYZE_MODULE_SLANG_HELP = "Analyzes various resources depending on context and type. This tool is intended for Impact Analysis, Semantics,\n" +
			"Language Search and Dependency tracking of all Dataspace and Runtime objects. Some analysis operations can take\n" +
			"significant time. The command is context sensitive based on service, dataspace or runtime.\n\n" +
			"Use targeted help for specific functionality on the following modules:";

	public static String ASPECTS_FACETS_SUPPORTED_TYPES = "List of supported types:\n\n" +
			"   boolean\n" +
			"   char\n" +
			"   varchar\n" +
			"   string\n" +
			"   smallint\n" +
			"   tinyint\n" +
			"   integer\n" +
			"   numeric\n" +
			"   long\n" +
			"   bigint\n" +
			"   decimal\n" +
			"   float\n" +
			"   real\n" +
			"   double\n" +
			"   sqldate\n" +
			"   sqltime\n" +
			"   sqltimestamp\n";

	public static String FLOB_TYPE_DOC = "FLOB Type\n\n"  +
			"Dataspace Collections support a specialized type called FLOB (File Large Object). This is a data type\n"+
			"that is a reference to an actual file in an underlying storage file. Unlike a BLOB (Binary Large Object)\n"+
			"which is stored in a dataspace as binary bits, the FLOB is simply a pointer the actual file in a directory\n"+
			"or folder. The FLOB object contains meta-data and a FLOB ID that keeps track of the file and programmatic\n"+
			"references to it. This allows applications to read, download and work with the file without using the\n"+
			"dataspace client or programming interface, while also allowing the dataspace to perform Relational Algebra\n"+
			"operations on the file and its contents. FLOBS implement a form of Managed Storage as part of the dataspace\n"+
			"capabilities.\n\n" +
			"Additional FLOB information can be found in references to Directory Tables, File Tables, DropBox and\n"+
			"functions such as toFlob() and readFile() which allow users to directly manipulate the underlying files\n"+
			"while maintaining some locks on the entities, protecting them source data from being randomly overwritten.\n"+
			"The function toURL() can also return an Acceptor-specific URL that can allow the underlying FLOB file to\n"+
			"be downloaded in a secure and controlled fashion, over HTTPS secured, managed channels with permissions.\n" +
			"\n" +
			"    a FLOB can be defined like this:\n" +
			"\n" +
			"              FLOB[([autotag] [location '<path>'] [charset '<charset>'])]\n" +
			"\n" +
			"       where\n" +
			"\n" +
			"              location '<path>'   - defines a path(relative to node's working directory) where FLOB files will be\n" +
			"                                    stored. The deafult location is .dscache/flobs\n" +
			"\n" +
			"              autotag             - if set then FLOB file name is tagged with a unique ID, and the file is renamed.\n" +
			"                                    Otherwise the FLOB referenced file name be the same as original file.\n" +
			"\n" +
			"              charset '<charset>' - defines the charset that will be used to convert FLOB content to string or CLOB.\n" +
			"                                    The default is UTF-8. Charset can be overridden by readFile() function.";

	/**
	 * Builds the DropBox paragraph with the caller's term as its subject. A null name is
	 * concatenated as the text "null".
	 */
	public static String dropboxHelp(String name){
		return name + " can also point to a DropBox abstraction using the AlviTra URL \n"+
				"scheme. A DropBox file or folder location may be specified using URL format:\n\n"+
				"\n"+
				"    dropbox://<dropbox name>/<drop box resource path>\n" +
				"\n" +
				"for example:\n" +
				"\n" +
				"    dropbox://BobsBox/big_document.txt\n" +
				"    dropbox://JoesBox/";
	}

	/**
	 * The class is named by a string literal, so renaming or moving that class is not caught at
	 * compile time. Each checker is one shared instance, handed to every entry that sets it.
	 */
	public final static OperationVisibleCondition semagraphOperationsVisibleChecker = new OperationVisibleConditionByClassName(
			"com.alvitra.nlp.service.word2vector.TXSemagraph");

	public final static OperationVisibleCondition awsOperationsVisibleChecker = new OperationVisibleConditionByClassName(
			"com.alvitra.aws.client.AwsClientConnection");

	public static HelpEntry entries[] = new HelpEntry[] {
			new HelpEntry("call").setAvailableInRuntime(true).setDesc("Calls function with specified name and parameters.")
			.setSyntax("call <Function Name>([<Function Parameters>])")
			.setExamples("call getAveragePrice()"),

			new HelpEntry("select")
			.setAvailableInRuntime(true)
			.setDesc(
					"Queries data from the specified collection.\n"
							+ "\nANSII SQL:\n"
							+ "\n   Standard Join Syntax including LEFT, RIGHT, OUTER JOIN. \n"
							+ "\n   Expressions that include a complete array of Scalar Functions.\n"
							+ "\n   Expressions that include Aggregate Functions. See aggregate function"
							+ "\n   syntax documentation for details.\n"
							+ "\n   Array Functions that can use ARRAY data types based on Simple Types,"
							+ "\n   such as STRING o DATE as well as SQL Types.\n"
							+ "\nDSQL:\n"
							+ "\n   UNNEST\n"
							+ "   EXPAND\n"
							+ "   UNFOLD\n"
							+ "   ASPECT JOIN\n"
							+ "   FACET JOIN\n"
							+ "   SPATH Equality\n"
							+ "   RPATH Equality\n"
							+ "   User Defined Functions (RPL)"
			).setSyntax("select <Tuple List> from <Table Name> [ where <RPL Expression> ]").setExamples("select Fname,Sname from Employees where Dept = 'Ops'"),

			new HelpEntry("insert").setAvailableInRuntime(true).setDesc("Inserts new data into the specified table collection.").setSyntax("insert into <Table Name> ( <Tuple List> ) values ( <Values List> )")
			.setExamples("insert into Employees ( Fname,Sname ) values( 'John', 'Smith' )"),

			new HelpEntry("update").setAvailableInRuntime(true).setDesc("Updates existing data in the specified table collection.\n\n" +
					"Update on snapshot can be performed in usual way or\n" +
					"can be performed in specific way when the whole column is updated or added and initialized from provided expression.\n" +
					"In this case expression should return array, list or table with one column and size equal to size of the snap table.")
			.setSyntax("update <Table Name> set <Updated Tuples List> [where <RPL Expression>]\n"
					+ "update <Snap Table Name> set  [ new column ] <Column Name> [ type <Type>  [ { before | after } <Other Column Name> ] ]  = <Expression>")
			.setExamples("update Employees set Dept='HR' where EmpId=1234"),

			new HelpEntry("delete")
			.setAvailableInRuntime(true)
			.setDesc("Deletes existing data element or row from a specified dataspace collection.\n"
					+ "This operation allows random removal of collection data based on a WHERE clause.\n")
			.setSyntax("delete from <Collection Name> [where <Expression>]")
			.setExamples("delete from Employees where EmpId=1234"),

			new HelpEntry("create table").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.setDesc("Creates new table collection. "
					+ "Dataspaces allow complex types and multi-dimensional elements to be declared as table columns. \n"
					+ "AlviTra uses the term TUPLE instead of COLUMN to distinguish this capability from standard Relational Databases. These \n"
					+ "terms are used interchangeably.\n\n" + FLOB_TYPE_DOC)
			.setSyntax("create { memory | logged | persistent } table <Table Name> [ if not exists ] ( <Tuple Definition> [, ...] [, <CONSTRAINT Definition>...] [, <LIKE Definition>])\n\n"

					+ "Tuple Definition:\n\n"
					+ "<Tuple Name> <Data Type> [(size[,precision])]\n"
					+ "    [ {\n" + "        default <defaultValue> |\n"
					+ "        generated { by default | always } as identity [ (start with <n>[ increment by <m>])] |\n"
					+ "        identity\n" + "      }\n" + "    ]\n" + "    [[not] null] [primary key]\n\n"

					+ "Default values that are allowed are constant values or certain SQL datetime functions.\n\n"
					+ "Allowed Default Values in Column Definitions\n\n"
					+ "\tFor character column, a single-quoted string or NULL. The only SQL function that can be used is CURRENT_USER.\n\n"
					+ "\tFor datetime columns, a single-quoted DATE, TIME or TIMESTAMP value or NULL. Or a datetime SQL function such as \n"
					+ "\tCURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, TODAY, NOW. Each function is allowed for a certain datetime type.\n\n"
					+ "\tFor BOOLEAN columns, the literals FALSE, TRUE, NULL.\n\n"
					+ "\tFor numeric columns, any valid number or NULL.\n\n"
					+ "\tFor binary columns, any valid hex string or NULL.\n\n"

					+ "Identity Tuple Definition:\n\n"
					+ "NOTE: IDENTITY syntax is for backward compatibility with SQL syntax. Identity column defined using this syntax is primary key.\n\n" 
					+ "An identity tuple (or column) is an auto-incremented field managed by the Dataspace engine. Identity column is compatible\n"
					+ "with general SQL 200n syntax and standards in functionality.\n\n"
					+ "Only one identity column is allowed in each table. Identity columns are autoincrement columns. They must be of INTEGER \n"
					+ "or BIGINT type. Using the long SQL syntax the (START WITH <n>) clause specifies the first value that will be used.\n"
					+ "The last inserted value into an identity column for a connection is available using the function IDENTITY(), \n"
					+ "for example (where Id is the identity column):\n\n" + "insert into test (id, name) values (null,'test');\n"
					+ "    call identity();\n\n" 
					+ "GENERATED BY DEFAULT AS IDENTITY allows insert other values to this column\n"
					+ "GENERATED ALWAYS AS IDENTITY doesn't allow insert any values to this column, values are always generated. DEFAULT keyword can be used as values.\n\n"

					+ "LIKE Definition:\n\n"
					+ "Dataspace tables may be declared by combining definitions from other, existing tables by using the LIKE clause that specifies \n"
					+ "data structure inheritance. \n\n" 
					+ "like < Table Name > \n"
					+ "    [ \n"
					+ "    { including identity | excluding identity } | \n"
					+ "    { including defaults | excluding defaults } | \n"
					+ "    { including generated | excluding generated } \n" 
					+ "    ]\n\n"
					+ "Constraint Definition:\n\n"
					+ "[constraint <name>]\n"
					+ "    unique ( <column> [,<column>...] ) |\n"
					+ "    primary key ( <column> [,<column>...] ) |\n"
					+ "    foreign key ( <column> [,<column>...] )\n"
					+ "    references <refTable> ( <column> [,<column>...]) \n"
					+ "    [on {delete | update}\n"
					+ "    {cascade | set default | set null}] |\n"
					+ "    check(<search condition>)\n\n"
					+ "A search condition is similar to the set of conditions in a WHERE clause. In dataspaces, the conditions for a CHECK constraint \n"
					+ "can only reference the current row, meaning there should be no SELECT statement, for example:\n\n"
					+ "create table tc1(a string, b string, c string, check(a in (b,c, 'sunday', 'monday')))")
			.setExamples("create logged table [Test] ( Col1 int, Col2 string, Col3 sqltimestamp default now() not null, Col4 string default 'initial' )\n"
					+ "create persistent table [Employees] ( EmpId int, like Users including defaults excluding identity )\n"
					+ "create table [Employees] ( EmpId int identity, name string)\n"
					+ "create table table [Employees] ( EmpId int, age int, check(age > 18)\n"
					+ "create table [Employees] ( EmpId int generated by default as identity )\n"
					+ "create table [Employees] ( EmpId int generated by default as identity (start with 100 increment by 11) primary key)\n"),

			new HelpEntry("create table as").setAvailableInRuntime(false).setScope(DataspaceType.TSPACE)
					.setDesc("Creates a table collection based on the meta-data of a query that returns a result.")
					.setSyntax("create { memory | logged | persistent } table <Table Name> [ if not exists ] [ ( <Column List> ) ] \n"
							+ " as ( <SubQuery> ) { with no data | with data } ")
					.setExamples("create table MyEmployees as (select * from Employees) with data\n" 
							+ "create table MyEmployees (id, myName, myDesc) as (select * from Employees) with data"),

			new HelpEntry("drop table").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE).setDesc("Drops specified table.")
			.setSyntax("drop table <Table Name> [cascade | restrict] [if exists]")
			.addTag(Tag.DROP)
			.setExamples("drop table [Employees]"),

			new HelpEntry("create view").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE).setDesc("Creates new view.")
			.setSyntax("create view <View Name> [ if not exists ] as <Statement>").setExamples("create view OpsEmployees as select * from Employees where Dept = 'Ops'"),

			new HelpEntry("drop view").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE).setDesc("Drops view.")
			.setSyntax("drop view <View Name> [cascade | restrict] [if exists]")
			.addTag(Tag.DROP)
			.setExamples("drop view [OpsEmployees]"),

			new HelpEntry("create map").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE).setDesc("Creates new map collection.")
			.setExamples("create logged map Tickers ( string, decimal(10,4) )")
			.setSyntax("create { memory | logged | persistent } map <Map Name> [ if not exists ] ( <Key Type>, <Value Type> )"),

			new HelpEntry("drop map").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE).setDesc("Drops specified map.")
			.setExamples("drop map Tickers")
			.addTag(Tag.DROP)
			.setSyntax("drop map <Map Name> [ cascade | restrict ] [ if exists ]"),

			new HelpEntry("put").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE).setDesc("Puts new key,value pair into map.")
			.setExamples("put into Tickers values ( 'ACME', 123.123 )").setSyntax("put into <Map Name> values ( <Key>, <Value> )"),

			new HelpEntry("get").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE).setDesc("Retrieves value from map by the key.")
			.setExamples("get Value from Tickers where Key='ACME'").setSyntax("get Value from <Map Name> where Key = <Key>"),

			new HelpEntry("create event table").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
					.setDesc("Creates new event table collection.\nBy default all event properties are included. ")
					.setExamples("create memory event table Tickers constrained by [event.acme.ticker]\n" 
							+ "   primary key ( TickerSymbol ) with source event as blob consumer\n"
							+ "\n"
							+ "create logged event queue Quotes constrained by [event.quote] consumer with source event\n"
							+ "   sliding time window 5 min check interval 30 sec\n"
							+ "\n"
							+ "create memory event queue TopHundredPrices constrained by [event.price]\n"
							+ "   consumer with source event sliding size window 100").setSyntax(
							"create { memory | logged | persistent } event table <Table Name> [ if not exists ] [ constrained by <Event Id> ]\n"
									+ "   [{ include | exclude } properties ( * | { <Prop 1, Prop 2,... } )] [primary key ( <Column 1>[,<Column 2>] )]\n"
									+ "   [with source event [as blob]] [[async] consumer [(<Consumer Max Depth>)] [event scope { inherited | local | observable | global }] [when ( <Event Selector> )]]\n"
									+ "   [ {sliding | batch} {size | time} window <Window Size> [ <Time Unit> ] \n     [ check interval <Interval> [ <Time Unit> ] ]"),

			new HelpEntry("alter event table").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
					.setDesc("Alters existing event table collection.")
					.setExamples("alter event table Tickers set sliding time window 5 min check interval 30 sec\n" 
							+ "alter event table Tickers remove window")
					.setSyntax("alter event table <Table Name> \n  { set | remove } [ { sliding | batch } { size | time } ] window [ <Window Size> [ <Time Unit> ] ]\n"
							+ "     [ check interval <Interval> [<Time Unit>] ] [event scope { inherited | local | observable | global }]"),

			new HelpEntry("query").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.setDesc("Queries some information from the specified collection. E.g. size of the collection.")
			.setSyntax("query <Data> from <Collection Name>"),

			new HelpEntry("invoke").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.setDesc("Invokes some specific operation on the specified collection. E.g. collection clear.")
			.setSyntax("invoke <Operation> on <Collection Name>"),

			new HelpEntry("create event trigger").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE).setDesc(
					"Creates new event trigger on the specified collection.\n" + "\n"
							+ "Javadoc can be defined anywhere in command, preferable at the beginning and should be enclosed in /** and */.\n"
							+ "Javadoc extends standard html tags with the following tags:\n\n" + "   Links:\n"
							+ "      {@link type#<typename>}                                               - Link to semantic type with specified name.\n"
							+ "      {@link prototype#<eventId>}                                           - Link to event prototype with specified eventId.\n"
							+ "      {@link service#<ServiceType>.<ServiceName>}                           - Link to service with specified type and name.\n"
							+ "      {@link handler#<ServiceType>.<ServiceName>.<HandlerName>}             - Link to service event handler with specified type and name.\n"
							+ "      {@link collection#[<DataspaceType>].<DataspaceName>.<CollectionName>} - Link to collection in specified dataspace. Default dataspace type is TSPACE.\n"
							+ "      {@link function#[<DataspaceType>].<DataspaceName>.<FunctionName>}     - Link to function in specified dataspace. Default dataspace type is TSPACE.\n"
							+ "\n" + "   Code tag:\n" + "      {@code <some code>} - Formats specified code with specific font.\n" + "\n"
							+ "   Tags, in order they will be in result html:\n"

							+ "      @author <authors>              - Authors in javadoc style.\n"
							+ "      @version <version>             - Version in javadoc style.\n"
							+ "      @copyright <copyright>         - Copyright in javadoc style.\n"
							+ "      @since <since version or date> - Since in javadoc style.\n"
							+ "      @see <link>                    - See also in javadoc style.\n"
							+ "      @anytag <any text>             - Any tag.\n"
							+ "      @raises <events>               - Raises events.\n"
							+ "      @todo <what todo>              - Todo.\n" + "\n"
							+ "    NOTE: Tags should be located at the end of javadoc. One tag ends where another tag starts.\n"

			).setExamples("create event trigger ChangesPublisher on Tickers event scope global after insert \n" + "   new data as newData when (newData.Symbol = 'ACME') as { raise event this.getCurrentEvent(); }\n"
					+ "\n"
					+ "create event trigger ChangesLogger on Tickers event scope observable before delete \n"
					+ "   actionable event as RemovedRowEvent when (RemovedRowEvent.getEventGroupId() = 'IBM') \n"
					+ "as \n" 
					+ "{\n"
					+ "   log.info('Data to be removed from Tickers ', RemovedRowEvent.rowAfter.data);\n"
					+ "}\n"
					+ "\n"
					+ "create event trigger cw_WorkSet on [watch.aws.s3.AWSLog.S3.ClientA]\n" 
					+ "      event scope observable after put new data as nEvent\n"
					+ "      as {\n" 
					+ "         event Event = nEvent.Event;\n"
					+ "         boolean isMatch = exec immediate('Event.data.detail.get(''object'').get(''size'') == 1');\n"
					+ "         if (isMath == true) {\n"
					+ "            log.debug('match');\n"
					+ "         }\n"
					+ "      }"
			).setSyntax("create event trigger <Trigger Name> [ if not exists ] on { <Data Collection Name> | materialize | persist } \n"
					+ "   [event scope { inherited | local | observable | global | cluster }]\n"
					+ "   [ { { before | after | after commit | instead of } { insert | update | delete | put | remove } | on truncate }]\n"
					+ "   [ for each statement ]\n"
					+ "   [ {\n"
					+ "      new collection as <Identifier> | old collection as <Identifier> | \n"
					+ "      new data as <Identifier>   | old data as <Identifier> | \n"
					+ "      actionable event as <Identifier>\n" 
					+ "   } ]\n"
					+ "   [ when (<RPL expression>) ]\n"
					+ "   [ order <1,2... | first | last> ]\n"
					+ "as\n"
					+ "   {\n"
					+ "       <RPL Script>\n"
					+ "   }\n"
					+ "   [ enable ]"),

			new HelpEntry("alter event trigger").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
					.setDesc("Alters existing event trigger on the specified collection.")
					.setExamples(
							"alter event trigger ChangesPublisher on Tickers event scope observable before insert \n"
									+ "   new data as newData when (newData.Symbol = 'ACME') as { raise event this.getCurrentEvent(); }\n"
									+ "\n" 
									+ "alter event trigger ChangesLogger on Tickers event scope global before delete \n"
									+ "   actionable event as RemovedRowEvent when (RemovedRowEvent.getEventGroupId() = 'IBM') \n"
									+ "as \n" 
									+ "{\n"
									+ "   log.info('Data to be removed from Tickers ', RemovedRowEvent.row.data);\n"
									+ "}")
					.setSyntax("alter event trigger <Trigger Name> on <Data Collection Name>  \n"
							+ "   [event scope { inherited | local | observable | global | cluster }]\n"
							+ "   [ { { before | after | after commit | instead of } { insert | update | delete | put | remove } | on truncate }]\n"
							+ "   [ for each statement ]\n"
							+ "   [ {\n"
							+ "      new collection as <Identifier> | old collection as <Identifier> | \n"
							+ "      new data as <Identifier>   | old data as <Identifier> | \n"
							+ "      actionable event as <Identifier>\n" 
							+ "   } ]\n"
							+ "   [ when (<RPL expression>) ]\n"
							+ "   [ order <1,2... | first | last> ]\n"
							+ "as\n" 
							+ "   {\n"
							+ "       <RPL Script>\n" 
							+ "   }"),

			new HelpEntry("create event trigger").setAvailableInRuntime(true).setScope(DataspaceType.FSPACE)
					.setDesc("Creates new event trigger on the specified collection.")
					.setExamples("create event trigger ChangesPublisher on Tickers event scope global after insert\n"
							+ "   new data as newData\n" 
							+ "   when (newData.Symbol = 'ACME')\n" 
							+ " as\n" 
							+ " {\n"
							+ "   raise event this.getCurrentEvent();\n" 
							+ " }\n" 
							+ "\n"
							+ "create event trigger ChangesLogger on Tickers event scope observable before delete\n"
							+ "   actionable event as RemovedRowEvent when (RemovedRowEvent.getEventGroupId() = 'IBM')\n"
							+ " as\n"
							+ " {\n"
							+ "   log.info('Data to be removed from Tickers ', RemovedRowEvent.rowAfter.data);\n"
							+ " }\n"
							+ "\n"
							+ "create event trigger TickersOnMalformedData on Tickers event scope global after malformed data\n"
							+ "   new data as newData actionable event as e\n" 
							+ "   when(newData.id != null)\n" 
							+ " as\n"
							+ " {\n" 
							+ "   log.debug('malformed row line: ' + e.getData());\n"
							+ "   log.debug('id of malformed row: ' + newData.id);\n" 
							+ " }\n"
			).setSyntax("create event trigger <Trigger Name> [ if not exists ] on { <Data Collection Name> | materialize | persist } \n"
					+ "   [event scope { inherited | local | observable | global | cluster }]\n"
					+ "   [ { { before | after | after commit | instead of } { insert | update | delete | put | remove } | on truncate | after malformed data } ]\n"
					+ "   [ for each statement ]\n"
					+ "   [ {\n"
					+ "      new collection as <Identifier> | old collection as <Identifier> | \n"
					+ "      new data as <Identifier>   | old data as <Identifier> | \n"
					+ "      actionable event as <Identifier>\n" 
					+ "   } ]\n"
					+ "   [ when (<RPL expression>) ]\n"
					+ "   [ order <1,2... | first | last> ]\n"
					+ "as\n"
					+ "   {\n"
					+ "       <RPL Script>\n"
					+ "   }\n"
					+ "   [ enable ]"),

			new HelpEntry("alter event trigger").setAvailableInRuntime(true).setScope(DataspaceType.FSPACE)
					.setDesc("Alters existing event trigger on the specified collection.")
					.setExamples(
							"alter event trigger ChangesPublisher on Tickers event scope observable before insert \n"
									+ "   new data as newData when (newData.Symbol = 'ACME') as { raise event this.getCurrentEvent(); }\n"
									+ "\n" 
									+ "alter event trigger ChangesLogger on Tickers event scope global before delete \n"
									+ "   actionable event as RemovedRowEvent when (RemovedRowEvent.getEventGroupId() = 'IBM') \n"
									+ "as \n" 
									+ "{\n"
									+ "   log.info('Data to be removed from Tickers ', RemovedRowEvent.row.data);\n"
									+ "}")
					.setSyntax("alter event trigger <Trigger Name> on <Data Collection Name>  \n"
							+ "   [event scope { inherited | local | observable | global | cluster }]\n"
							+ "   [ { { before | after | after commit | instead of } { insert | update | delete | put | remove } | on truncate | after malformed data } ]\n"
							+ "   [ for each statement ]\n"
							+ "   [ {\n"
							+ "      new collection as <Identifier> | old collection as <Identifier> | \n"
							+ "      new data as <Identifier>   | old data as <Identifier> | \n"
							+ "      actionable event as <Identifier>\n" 
							+ "   } ]\n"
							+ "   [ when (<RPL expression>) ]\n"
							+ "   [ order <1,2... | first | last> ]\n"
							+ "as\n" 
							+ "   {\n"
							+ "       <RPL Script>\n" 
							+ "   }"),

			new HelpEntry("start table").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.setDesc("Starts specified event table that subscribes to events it is constrained by.").setSyntax("start table <Event Table Name>"),

			new HelpEntry("stop table").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.setDesc("Stops specified event table that unsubscribes from events it is constrained by.").setSyntax("stop table <Event Table Name>"),

			new HelpEntry("truncate").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE).setDesc("Truncates specified table, queue or schema. \n"
					+ "NOTE: if on commit option is specified, truncate works the same way as DELETE which \n"
					+ "means that it can be rolled back. But if this option is not specified, all data is \n"
					+ "removed  immediately with no possibility to recover it.\n"
					+ "Force option can be specified for JFT or appendable file tables and means to truncate even if there are some unprocessed rows in the source file.\n"
					+ "NOTE: Truncate on JFT or appendable tables should be executed when there are no writes to source file, otherwise written data can be lost.")
			.setSyntax("truncate { collection | schema } <Collection Name> [ { continue | restart } identity] \n" + "   [ on commit [ no check ] ] [ force ]"),

			new HelpEntry("create snapshot table")
			.setAvailableInRuntime(true)
			.setScope(DataspaceType.TSPACE, DataspaceType.FSPACE)
			.setDesc(
					"Creates new snapshot table collection. Snapshots are columnar data collections for fast in-memory access to SQL compatible data \n" +
					"types. They support natural compression and fast disk dump operations ideal for data science and statistical calculations.\n" +
					"\n" +
					"Snapshot Tables may be defined as MEMORY or PERSISTENT, similar to other collections.  There is no concept of a logged collection\n" +
					"as it pertains to a SNAPSHOT.  The entire collection is written to disk in a fast optimized operation, without impacting readers when\n" +
					"a snapshot is taken.  A snapshot can then be loaded to another location or saved for historical purposes as a GENERATION.\n" +
					"\n" +
					"Snapshot Tables declared as MEMORY will lose all content upon node restart.  PERSISTENT collections will automatically load contents\n" +
					"from the default location when a Dataspace comes on-line, if a saved snapshot is available.  Snapshots may be created by user actions,\n" +
					"as part of RPL script in Triggers, Functions or Actors and may be generated automatically by setting the AUTOSAVE interval, to mimic\n" +
					"transaction logging behavior.  Note that a SNAPSHOT is a complete image of the collection and not a log of changes.\n" +
					"\n" +
					"MEMORY snapshots do not require that users specify the location to save data.  If a default location is specified using SNAPSHOT AT,\n" +
					"then users can automatically direct any save operations to use this directory without specifying it in the SNAPSHOT command. Meaning\n" +
					"that if a default SNAPSHOT AT is specified, the user does not need to explicitly specify the location when a SNAPSHOT is taken.\n" +
					"\n" +
					"PERSISTENT collections are initialized from the most recent, non-generation snapshot image.  GENERATION may be used to create\n" +
					"historical images of the collection.  The number after the generation is an Increment Interval.  When GENERATION is specified, the\n" +
					"SNASHOT operation or the AUTOSAVE action will automatically rename the existing active save directory by adding a generation data\n" +
					"number to the directory name, and then writing out the latest image to the default location.  Users can then initialize snapshots from\n" +
					"historical images as opposed to the most recent snapshot.\n" +
					"\n" +
					"For example, consider a snapshot collection called intl_Markets.Prices which holds financial market data, such as stock prices.  If a\n" +
					"snapshot is declared AUTOSAVE 10 MINS and GENERATION 1, then every 10 minutes a snapshot will be generated and the prior\n" +
					"current image\u2019 will be saved in a directory with an auto-incremented number. For example:\n" +
					"\n" +
					"intl_Markets.Prices\n" +
					"intl_Markets.Prices.1\n" +
					"intl_Markets.Prices.2\n" +
					"..\n" +
					" \n" +
					"If this collection is created as PERSISTENT, then upon dataspace initialization the snapshot contents will load from intl_Markets.Prices\n" +
					"\n" +
					"Automatically saving large volumes of data can slow down machine performance or impact other disk operations. Users should\n" +
					"experiment with the tradeoffs in performance and reliability based on size of data.  Snapshot tables may also be saved to mounted\n" +
					"drives that are high performance, backed by Cache FS or shared across machines.  SNAPSHOT collections compress data in memory,\n" +
					"especially if CATEGORY types are declared.  Compression may be in excess of 15:1 depending on data cardinality.  As a result, the\n" +
					"size of data when written to disk may be significantly larger than in memory.  Use DESCRIBE COLLECTION .. INDEX to get a better\n" + 
					"idea of the amount of resources used by SNAPSHOT collections.\n" +
					"\n" +
					"Snapshot tables can be created in several ways:\n" +
					"\n" +
					"   - defined using a CREATE operation like a standard table\n" +
					"   - loaded from an existing .SNAP file on disk or imported from another node\n" +
					"   - generated from another table and filled with data using standard SQL commands\n" +
					"   - generated from a file descriptor and loaded from a positional or delimited file\n" +
					"   - generated from RowEvent prototype using the CONSTRAINED BY clause\n" +
					"\n" +
					"CONSTRAINED BY\n" +
					"\n" +
					"   This clause can be used with MapEvent and RowEvent prototypes only. In case of a MapEvent \n" +
					"   the table definition should be specified as well, using standard DDL syntax.\n" +
					"\n" +
					"   When a MapEvent is inserted into a SNAP table, the system makes a best-guess based on column\n" +
					"   names to match them to MapEvent entries. Properties are not considered or used. Columns that\n" +
					"   do not have a match in MapEvent entries will be filled as NULLs.\n" +
					"\n" +
					"   In case of RowEvents, the table definition can be omitted and will be generated automatically\n" +
					"   from RowEvent prototype. For example:\n" +
					"\n" +
					"      CREATE SNAPSHOT TABLE MYSNAP1 CONSTRAINED BY [my.row.event] ..\n" +
					"\n" +
					"   If a table definition is specified with a RowEvent constraint and corresponding column names or\n" +
					"   types do not match, an error is thrown. Typically there is no need to explicitly define columns\n" +
					"   when constraining the collection by a RowEvent.\n" +
					"\n" +
					"File descriptors with multiple record types are not supported.\n" +
					"\n" +
					"Snapshot tables support only primitive data types that are SQL compatible. And they support a\n" +
					"limited set of CRUD operations, intentionally designed as read-mostly data collections.\n" +
					"\n" +
					"List of supported types:\n" +
					"\n" +
					"   boolean\n" +
					"   char\n" +
					"   varchar\n" +
					"   string\n" +
					"   category\n" +
					"   smallint\n" +
					"   tinyint\n" +
					"   integer\n" +
					"   numeric\n" +
					"   long\n" +
					"   bigint\n" +
					"   decimal\n" +
					"   float\n" +
					"   real\n" +
					"   double\n" +
					"   sqldate\n" +
					"   sqltime\n" +
					"   sqltimestamp\n" +
					"\n" +
					"CATEGORY data type can be used for columns with a limited set of distinct values (up to 256).\n" +
					"Compared to STRING types a CATEGORY column reduces memory consumption by a factor of 50 or more.\n" +
					"\n" +
					"SELECT operations are significantly faster for read-only snapshot tables. General indexes greatly\n" +
					"improve queries with a WHERE clause that uses range checks. Indexes on read-only SNAPSHOTS also\n" +
					"benefit conditional aggregate operations such as SUM or COUNT.\n" +
					"\n" +
					"See SNAPSHOT command for additional information on how to work with these collections.\n" +
					"\n" +
					"ASYNC CONSUMER\n" +
					"\n" +
					"   This option ensures that the SNAPSHOT consumes event stream data asynchronously by buffering the\n" +
					"   events and not impacting the sender.\n" +
					"\n" +
					"WHEN\n" +
					"\n" +
					"   This clause allows users to filter inbound events using a complex SELECTOR clause, further narrowing\n" +
					"   the scope of data received into a SNAPSHOT. This can be used to route events to specific SNAPSHOTS or\n" +
					"   as a Reducer in Map/Reduce scenarios where streams of data may be coming from big data sources or \n" +
					"   messaging systems.\n" +
					"\n" +
					SNAPSHOT_INDEX_HELP)
					.addTag(Tag.SNAPSHOT)
					.setSyntax(
					"create [ { memory | persistent } ] snapshot table <Table Name> [ if not exists ]\n" +
					"   { ( <Table Definition> ) | \n" +
					"          from table <Table Name> | \n" +
					"          from snapshot <snapshot> |\n" +
					"          from data frame <data frame> | \n" + 
					"          from file descriptor '<File Descriptor Name>'\n" +
					"   }\n" +
					"   [ snapshot { at | @ } '<directory>' [ autosave nnn { hr | min | sec }  [ generation n ] ] ]\n" +
					"   [ constrained by <Event Id> [ [async consumer] [event scope { inherited | local | observable | global }]\n" +
					"      [ when ( <Event Selector> ) ] [ start ] [ primary key ( <Column 1>[,<Column 2>] )] ]"
					).setExamples("create snapshot table [Employees] ( EmpId int, Fname string, Sname string, Dept string )\n" +
					"create snapshot table [MyTable] from table YourTable\n" +
					"create snapshot table [MyTable] from file descriptor 'MyDescriptor'\n" +
					"create snapshot table [MyTable] from snapshort mysnapshotvar\n" +
					"create snapshot table [MyTable] from data frame mydataframevariable\n" +
					"create snapshot table [MyTable] constrained by [my.row.event] async consumer primary key(id)\n" +
					"create snapshot table [MyTable] (id int primary key, name string) constrained by [my.map.event]"),
    
			new HelpEntry("start snapshot").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE, DataspaceType.FSPACE)
			.setDesc("Starts specified snapshot table that subscribes to events it is constrained by.")
			.addTag(Tag.SNAPSHOT)
			.setSyntax("start snapshot <Snapshot Table Name>"),
			
			new HelpEntry("stop snapshot").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE, DataspaceType.FSPACE)
			.setDesc("Stops specified snapshot table that unsubscribes from events it is constrained by.")
			.addTag(Tag.SNAPSHOT)
			.setSyntax("stop snapshot <Snapshot Table Name>"),

			new HelpEntry("snapshot").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE, DataspaceType.FSPACE).setDesc(
					"Loads or Saves a SNAPSHOT TABLE from/to disk, source file or another TABLE collection.\n" +
					"SNAPSHOT tables are special, high performance columnar stores especial designed for\n" +
					"use by analytical applications such as Data Science, AI or Machine Learning.\n\n" +
					"The SNAPSHOT command lets users load the table from a source file, a File Table, a\n" + 
					"Virtual Table, View or any Table Collection in a Dataspace. Loading is optimized\n" + 
					"based on the type of data source and may be performed in parallel on sets of columns\n" +
					"to improve performance. SNAPSHOT tables loaded from files or collections are not\n" + 
					"indexed. Indexing must be performed as a separate operation and may also be done in\n" + 
					"parallel to improve index creation speed.\n" +
					"\n" + 
					"A SNAPSHOT command also lets users save the data in a Snapshot Table using a special\n" + 
					"SNAP format to persist the data.  When saved in SNAP format the data are compressed\n" +
					"and the index information is also written to disk to ensure that a Snap Table can \n" +
					"be quickly materialized when a node re-starts. Snap tables can only be saved in \n" +
					"SNAP format.  \n\n" + 
					"Given the large amounts of data (often millions of rows) stored in a Snap Table, \n" + 
					"exporting data to a non-Snap formatted file (i.e. a delimited file) is not recommended.\n" +
					"However it is possible by declaring a STREAM on the Snap Table and streaming the contents\n" + 
					"to a target file to avoid selecting the entire row set.\n\n" + 
					"Snapshot Tables may be created from File Descriptors that describe a file structure.\n" + 
					"A SNAPSHOT that is created from file descriptor can be loaded from a SNAP directory,\n" +
					"positional or delimited file that is based on the file descriptor and mapping rules.\n\n" +
					"If READ ONLY option is specified the resulting Snap Table will be set to READ ONLY mode\n" + 
					"after loading.  Users can then create high-performance indexes on the table.  READ \n" + 
					"indexes are very fast to create and they take up minimal memory.  However, changing a \n" +
					"READ ONLY Snap Table to WRITE mode will invalidate any indexes and put the table and \n" +
					"it's container Dataspace into SUSPECT mode.  \n\n" + 
					"If WITH DEFRAG option is specified table defragmentation will be done before/after write/read\n" + 
					"table data to/from SNAP file. Defragmentation makes sense if there are removed row in the table.\n" + 
					"Removed rows from SNAP table are only marked as deleted, but memory occupied by removed rows\n" + 
					"is not freed up. Defragmentation releases memory occupied by removed rows and updates AVL indexes.")
					
					.addTag(Tag.SNAPSHOT)
					.setSyntax(
					"snapshot [table] <Table Name> { { from | to } [snap] [ '<dirpath>' ] [ force ] | " +
					"from table <Table Name> | from delimited file } " +
					"'<filepath>'[ with defrag ] [ read only ]").setExamples(
					"snapshot [Employees] to snap file\n" +
					"snapshot [Employees] to './employees'\n" +
					"snapshot [Employees] to 'dropbox://mydropbox/employees'\n" +
					"snapshot table [EmployeesSnapshot] from table [Employees]\n" +
					"snapshot table [EmployeesSnapshot] from snap '/my/snap/dir'\n" +
					"snapshot table [EmployeesSnapshot] from snap '/my/snap/dir' force\n" +
					"snapshot table [EmployeesSnapshot] from snap 'dropbox://mydropbox/my/snap/dir'\n" +
					"snapshot table [EmployeesSnapshot] from delimited file '/my/delimited/file/path'\n"),
					
			new HelpEntry("alter snapshot").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE, DataspaceType.FSPACE)
			.setDesc("Alters existing snapshot collection.")
			.addTag(Tag.SNAPSHOT)
			.setSyntax(
					"alter snapshot <Snapshot Name>\n" +
					"   [ add [ tuple] <Tuple Definition> [ before <Other Tuple> ] ]\n" +
					"   [ drop [ tuple ] <Tuple Name>]\n" +
					"   [ set snapshot { at | @ } '<directory'> ]\n" +
					"   [ set autosave nnn { hour | min | sec } ]\n" +
					"   [ set generation n ]\n" +
					"   [ drop no consumer ]\n" +
					"   [ set constrained by <Event Id> [ [async consumer] [event scope { inherited | local | observable | global }]\n" +
					"      [ when ( <Event Selector> ) ] [ start ] ]\n" +
					"   [ set when ( <Event Selector> ) ]" 
			).setExamples(
					"alter snapshot [Employees] add tuple Name\n" +
					"alter snapshot [Employees] add tuple Name before Age\n" +
					"alter snapshot [Employees] drop tuple Name\n"
			),

			new HelpEntry("defrag snapshot table").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE, DataspaceType.FSPACE)
			.setDesc(
					"Defragments snapshot table.\n" +
					"Removed rows from SNAP table are only marked as deleted, but memory occupied by removed rows\n" + 
					"is not freed up. Defragmentation releases memory occupied by removed rows and updates AVL indexes.\n" + 
					"If COMPACT option is specified the memory allocated for SNAP storage will be trimmed to only fit real data.")

			.addTag(Tag.SNAPSHOT)
			.setSyntax(
					"defrag snapshot table <Table Name> [ compact ]")
			.setExamples(
					"defrag snapshot table MyTable"
			),

			new HelpEntry("build snapshot index").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE, DataspaceType.FSPACE)
			.setDesc(
					"Builds snapshot table indexes. If several indexes are specified they will be build in parallel.\n" +
					"Force means to rebuild the index. Read only means to set table read only after build.")
			.addTag(Tag.SNAPSHOT)
			.setSyntax(
					"build snapshot index <index name1> [force] [read only] [, <index name1> [force] [read only]] [...]")
			.setExamples(
					"build snapshot index MyIndex1 read only, MyIndex2 read only"
			),

			new HelpEntry("create virtual sql server").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.addTag(Tag.VIRTUAL)
			.setDesc(
					"Creates new reference to external database SQL server.\n" 
					+ "If any properties are specified, they overwrite existing properties from the JDBC factory. By default connections pool size equals to 1.\n"
					+ "If creation of server is failed error will be saved to last error. Use describe server to check status and last error.\n\n"
					+ "Service type will be determined automatically from JDBC once server is in connected state.")
			.setSyntax(
					"create virtual sql server <Server Name> [ if not exists ] using <JDBC Factory Type>.<Factory Name>\n" +
					"   [ properties (<Prop 1> = <Value 1>, <Prop 2> = '<Value 2>', ...)] [connections pool size <size>]"
			),

			new HelpEntry("alter virtual sql server").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.addTag(Tag.VIRTUAL)
			.setDesc("Alters existing virtual sql server.")
			.setSyntax(
					"alter virtual sql server <Server Name> [using <JDBC Factory Type>.<Factory Name>] \n" +
					"   [ properties (<Prop 1> = <Value 1>, <Prop 2> = '<Value 2>', ...)] [connections pool size <Size>]" 
			),
			
			new HelpEntry("start server").setAvailableInRuntime(true)
			.addTag(Tag.VIRTUAL)
			.setDesc("Starts specified server. If starting of server is failed error will be saved to last error.\n"
					+ "Use describe server to check status and last error.")
			.setSyntax("start server <Server Name>"),
			
			new HelpEntry("stop server").setAvailableInRuntime(true)
			.addTag(Tag.VIRTUAL)
			.setDesc("Stops specified server. If stopping of server is failed error will be saved to last error.\n"
					+ "Use describe server to check status and last error.")
			.setSyntax("stop server <Server Name>"),

			new HelpEntry("create virtual table").setAvailableInRuntime(true)
			.setAlias("create vtable")
			.addTag(Tag.VIRTUAL)
			.setScope(DataspaceType.TSPACE)
			.setDesc(
					"Creates new virtual table pointing to the table or query on external server.\n" +
					"Columns list should be specified in the following cases:\n" +
					"  - virtual table should contains only specified subset of columns\n" +
					"  - need to rename columns or change their type\n" +
					"  - it is not possible to determine column type, a.e. we have ExternalQuery that selects columns from different tables or calls a procedure\n" +
					"  - in case when external query is specified, need columns list to determine column types\n" +
					"Column types will be resolved from ExternalName table. So if ExternalName is not specified columns list should contain column types.\n" +
					"If columns list or external query are specified then vtable will be accessed in read-only mode.\n" +
					"ExternalQuery can contain parameters ${ParamName} that will be replaced with values from values clause\n" +
					"during query execution. If external query parameters specified then values should be specified with default\n" +
					"parameter values for first execution to fetch column types.\n"
			)
			.setSyntax("create vtable <Table Name> [ if not exists ] at <Server Name> \n" +
					"   [ columns({ <vcolum name> [as <external column name>] [vcolumn type], ... | * }) ]\n" +
					"   [as '<External Query>'] [values (<Value 1>,...)]\n" +
					"   [ external name '<External Name>' ] [ schema '<Schema>' ] \n" +
					"   [ with [ { memory | logged | persistent } ] cache ]"
			)
			.setExamples(
					"create vtable RemoteTable at OracleServer with persistent cache external name 'TABLE1' schema 'TEST'\n" +
					"create vtable RemoteTable at SybaseServer(c1 int, c2 string) as 'call storedProc(${param1})' values('')\n" +
					"create vtable RemoteTable at SybaseServer(c1, c2) external name 'TABLE1' schema 'TEST'\n" +
					"create vtable RemoteTable at SybaseServer(c1_v as c1, c2_v as c2) external name 'TABLE1' schema 'TEST'\n" +
					"create vtable RemoteTable at SybaseServer(c1, c2) as 'select c1, c2 from TABLE1' external name 'TABLE1' schema 'TEST'\n" +
					"create vtable RemoteTable at SybaseServer(c1 int, c2 string) as 'select c1, c2 from TABLE1'\n" +
					"create vtable RemoteTable at SybaseServer(c1max int, c2 string) as 'select max(c1), c2 from TABLE1 order by c2'\n"
					),
					
			new HelpEntry("rebuild vtable").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.addTag(Tag.VIRTUAL)
			.setDesc(
					"Rebuilds vtable metadata from remote server."
			)
			.setSyntax(
					"rebuild vtable <Table Name>"
			)
			.setExamples(
					"rebuild vtable RemoteTable"
					),		

			new HelpEntry("recache vtable").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.addTag(Tag.VIRTUAL)
			.setDesc(
					"Invalidates cache for virtual table collection thus forcing it to refresh data from remote server."
			)
			.setSyntax(
					"recache vtable <Table Name>"
			)
			.setExamples(
					"recache vtable RemoteTable"
					),		

			new HelpEntry("create window trigger").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.setDesc(
					"Creates a new window trigger on an event queue, event table, audit or process \n" +
					"queue (other collection types are not supported).  Syntax may be space-specific.\n\n" +
					"Window triggers allow users to process data removal events that occur as result \n" + 
					"of a WINDOW declaration.  Event tables and certain queues may be defined using \n" + 
					"a WINDOW clause allowing the collection to only retain data that fits a certain\n" +
					"criteria such as age or collection size. Data that do not fit  the defined criteria\n" +
					"are automatically discarded.  \n\n" +
					"The criteria are checked at specific intervals. If it is determined that one or\n" + 
					"more collection elements do not fit the criteria for retention, they are removed\n" +
					"and passed to the Window Trigger. Changes are passed as lists of rows or events \n" +
					"and can be assigned to variables by using the 'referencing' clause. \n")
			.setExamples(
					"create window trigger ChangesPublisher on Tickers event scope global\n" + 
					"   referencing new as NewEvents old as OldEvents\n"+
					"as\n"+
					"{\n" + 
					"   DeltaEvent windowChange = new [event.window.list.change];\n" +
					"   windowChange.setBeforeImage(OldEvents);\n" +
					"   if (NewEvents != null)\n" +
					"      windowChange.setAfterImage(NewEvents);\n" +
					"    raise event windowChange;\n" +
					"}"
			).setSyntax(
					"create window trigger <Trigger Name> [ if not exists ] on <Data Collection Name>  \n" +
					"   [event scope { local | observable | global }]\n" +
					"   [ referencing new as <Identifier> | old as <Identifier> ]\n" +
					"   [ order <1,2... | first | last> ]\n" +
					"as\n" +
					"{\n" +
					"    <RPL Script>\n" +
					"}\n" +
					"[enable]"
			),

			new HelpEntry("alter window trigger").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.setDesc(
					"Alters existing window trigger."
			)
			.setExamples(
					"alter window trigger ChangesPublisher on Tickers event scope global\n" + 
					"   referencing new as NewEvents old as OldEvents\n"+
					"as\n"+
					"{\n" + 
					"   DeltaEvent windowChange = new [event.window.list.change];\n" +
					"   windowChange.setBeforeImage(OldEvents);\n" +
					"   if (NewEvents != null)\n" +
					"      windowChange.setAfterImage(NewEvents);\n" +
					"    raise event windowChange;\n" +
					"}"
			).setSyntax(
					"alter window trigger <Trigger Name> on <Data Collection Name>  \n" +
					"   [event scope { local | observable | global }]\n" +
					"   [ referencing new as <Identifier> | old as <Identifier> ]\n" +
					"as\n" +
					"{\n" +
					"    <RPL Script>\n" +
					"}\n" +
					"[enable]"
			),

			new HelpEntry("drop window trigger").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE).setDesc("Drops window trigger.").addTag(Tag.DROP)
					.setSyntax("drop window trigger <TriggerName> [ if exists ]"),
			
			new HelpEntry("create virtual nosql server").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.addTag(Tag.VIRTUAL)
			.setDesc(
					"Creates new reference to external nosql server.\n" +
					"If any properties are specified, they overwrite existing properties from the client factory.\n" +
					"If creation of server is failed error will be saved to last error.\n" +
					"Use describe server to check status and last error.\n\n" +
					"Supported server types: MONGO, SALESFORCE, AWS, DYNAMODB. If not specified it will be determined from connection factory."
			)
			.setSyntax(
					"create virtual nosql server <Server Name> [ type( { MONGO | SALESFORCE | AWS | DYNAMODB } ) ] [ if not exists ] using <Client Factory Type>.<Factory Name>\n" +
					"   [ properties (<Prop 1> = <Value 1>, <Prop 2> = '<Value 2>', ...)]"
			),

			new HelpEntry("alter virtual nosql server").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.addTag(Tag.VIRTUAL)
			.setDesc("Alters existing virtual nosql server.")
			.setSyntax(
					"alter virtual nosql server <Server Name> using <Client Factory Type>.<Factory Name>\n" +
					"   [ properties (<Prop 1> = <Value 1>, <Prop 2> = '<Value 2>', ...)]" 
			),

			new HelpEntry("create virtual web server").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.addTag(Tag.VIRTUAL)
			.setDesc(
					"Creates new reference to web server.\n" +
					"If any properties are specified, they overwrite existing properties from the client factory.\n" +
					"If creation of server is failed error will be saved to last error.\n" +
					"Use describe server to check status and last error.\n\n" +
					"Predefined server types: HTTP, OAPI, JIRA, any other user-defined type can be specified.\n" +
					"If type is not specified it will be taken from 'ServerType' connection factory property or default type HTTP will be used. "
			)
			.setSyntax(
					"create virtual web server <Server Name> [ type( { HTTP | OAPI | JIRA } ) ] [ if not exists ] using <Client Factory Type>.<Factory Name>\n" +
					"   [ properties (<Prop 1> = <Value 1>, <Prop 2> = '<Value 2>', ...)]"
			),

			new HelpEntry("alter virtual web server").setAvailableInRuntime(true).setScope(DataspaceType.TSPACE)
			.addTag(Tag.VIRTUAL)
			.setDesc("Alters existing virtual web server.")
			.setSyntax(
					"alter virtual web server <Server Name> [ using <Client Factory Type>.<Factory Name> ]\n" +
					"   [ properties (<Prop 1> = <Value 1>, <Prop 2> = '<Value 2>', ...)]" 
			),
			
			new HelpEntry("create queue").setAvailableInRuntime(true).addTag(Tag.QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Creates new blocking queue collection.\n\n" + FLOB_TYPE_DOC)
					.setExamples("create persistent queue Tickers constrained by Ticker")
					.setSyntax("create { memory | logged | persistent } queue <Queue Name> [ if not exists ] { constrained by <Semantic Type> | (Semantic Type) }[max depth <Max Depth>]"),

			new HelpEntry("drop queue").setAvailableInRuntime(true).addTag(Tag.QUEUE).setScope(DataspaceType.QSPACE).setDesc("Drops specified queue.")
			.addTag(Tag.DROP)
			.setSyntax("drop queue <Queue Name> [ cascade | restrict ] [ if exists ]"),

			new HelpEntry("create process queue").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc(
							"Creates new process queue collection.\nBy default all event properties are included.\nProcess queue created in suspended mode. To resume use command resume process queue.\n"
									+ "By default max attempts = "
									+ new ProcessQueueCollection.PollerConfiguration().maxAttempts
									+ ", offer interval = "
									+ new ProcessQueueCollection.PollerConfiguration().offerInterval
									+ " ms\n"
									+ "recipient timeout = "
									+ new ProcessQueueCollection.PollerConfiguration().recipientTimeout
									+ " ms, suspend on fail = "
									+ new ProcessQueueCollection.PollerConfiguration().suspendOnFailure
									+ "\n"
									+ "parallel degree = "
									+ new ProcessQueueCollection.PollerConfiguration().parallelDegree
									+ "\n"
									+ "If parallel degree is 0 then now poller will be launched and suspend/resume queue will not have any effect.\n"
									+ "By default process queue is always created with source event as BLOB. Optional modifier 'with source event' can\n"
									+ "be specified to store source event as an object.")
					.setExamples("create process queue TickersProcessor constrained by [event.acme.ticker] consumer when (Symbol='AA')")
					.setSyntax(
							"create { memory | logged | persistent } process queue <Queue Name> [ if not exists ] constrained by <Event Id>\n" +
									"   [max depth <Max Depth>] [with source event [as blob]] \n" +
									"   [[async] consumer [event scope { inherited | local | observable | global }] ][when ( <Event Selector> )]] \n" +
									"   [initial process state { enqueued | pending }] [with metaset <Meta Table Name>]\n" +
									"   [ {sliding | batch} {size | time} window <Window Size> [ <Time Unit> ] \n     [ check interval <Interval> [ <Time Unit> ] ]\n" +
									"   [max attempts <max_attempts>] [offer interval <Milliseconds>] [recipient timeout <Milliseconds>]\n" +
									"   [ suspend on fail { true | false } ] [ parallel degree <Threads Count> ]"),

			new HelpEntry("alter process queue").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Alters existing process queue collection. Parallel degree can be modified on stopped queue only.")
					.setExamples("alter process queue TickersProcessor set sliding time window 5 min check interval 30 sec\n" + "alter event table TickersProcessor remove window")
					.setSyntax("alter process queue <Queue Name> \n  { set | remove } [ {sliding | batch} {size | time} ] window [ <Window Size> [<Time Unit>] ]\n"
							+ "     [ check interval <Interval> [<Time Unit>] ] [event scope { inherited | local | observable | global }] \n"
							+ "   [ max attempts <Max Attempts> ] [offer interval <Milliseconds>] [recipient timeout <Milliseconds>]\n" +
									"   [ suspend on fail { true | false } ] [ parallel degree <Threads Count> ]"),

			new HelpEntry("create audit queue").setAvailableInRuntime(true).addTag(Tag.QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Creates new audit queue collection.")
					.setExamples("create persistent audit queue UserActionsAudit constrained by [event.audit.user] async consumer")
					.setSyntax("create { memory | logged | persistent } audit queue <QueueName> [ if not exists ] constrained by <EventId>\n"
							+ "   [ max depth <Max Depth> ] [ [ async ] consumer [event scope { inherited | local | observable | global }] [ when ( <Event Selector> ) ] ]\n"
							+ "   [ {sliding | batch} {size | time} window <Window Size> [ <Time Unit> ] \n     [ check interval <Interval> [ <Time Unit> ] ]"),

			new HelpEntry("alter audit queue").setAvailableInRuntime(true).addTag(Tag.QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Alters existing audit queue collection.")
					.setExamples("alter audit queue TickersProcessor set sliding time window 5 min check interval 30 sec\n" + "alter audit table TickersProcessor remove window")
					.setSyntax("alter audit queue <Queue Name> \n  { set | remove } [ {sliding | batch} {size | time} ] window [ <Window Size> [ <Time Unit> ] ]\n"
							+ "     [ check interval <Interval> [ <Time Unit> ] ] [event scope { inherited | local | observable | global }]"),

			new HelpEntry("create event queue").setAvailableInRuntime(true).addTag(Tag.QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Creates new event queue collection. \n" + "By default all event properties are included. \n"
							+ "Time unit for window size can only be specified for 'time' window type\n" + "and can be one of the following:\n" + "   ms, sec, min, hr, days")
					.setExamples("create persistent event queue Prices constrained by [event.price]\n" + "   primary key (Vendor) with source event consumer when ( Price > 10000.00 )\n" + "\n"
							+ "create logged event queue Quotes constrained by [event.quote] consumer with source event\n" + "   sliding time window 5 min check interval 30 sec\n" + "\n"
							+ "create memory event queue TopHundredPrices constrained by [event.price]\n" + "   consumer with source event sliding size window 100")
					.setSyntax("create { memory | logged | persistent } event queue <QueueName> [ if not exists ] [ constrained by <EventId> ]\n"
							+ "   [ max depth <Max Depth> ] [ { include | exclude } properties ( * | {<Prop 1, Prop 2,...} )]\n"
							+ "   [ with source event [as blob] ] [ [async] consumer [(<Consumer Max Depth>)] [event scope { inherited | local | observable | global }] [ when ( <Event Selector> ) ] ]\n"
							+ "   [ { sliding | batch } { size | time } window <Window Size> [ <Time Unit> ] \n     [ check interval <Interval> [ <Time Unit> ] ]"),

			new HelpEntry("alter event queue").setAvailableInRuntime(true).addTag(Tag.QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Alters existing event queue collection.")
					.setExamples("alter event queue Prices set sliding time window 5 min check interval 30 sec\n" + "alter event table Prices remove window")
					.setSyntax("alter event queue <Queue Name> \n  { set | remove } [ {sliding | batch} {size | time} ] window [ <Window Size> [<Time Unit>] ]\n"
							+ "     [ check interval <Interval> [ <Time Unit> ] ] [event scope { inherited | local | observable | global }]"),

			new HelpEntry("create virtual message server").setAvailableInRuntime(true).setScope(DataspaceType.QSPACE)
					.addTag(Tag.VIRTUAL)
					.setDesc("Creates a new reference to message server.\n" +
							"If any properties are specified, they overwrite existing properties from the client factory.\n" +
							"If creation of server is failed error will be saved to last error.\n" + 
							"Use command 'describe server' to check status and last error.\n\n" + 
							"Supported server types: KAFKA. If not specified it will be determited from connection factory.")
					.setSyntax(
							"create virtual message server <Server Name> [ type(KAFKA) ] [ if not exists ] using <Client Factory Type>.<Factory Name>\n" +
									"   [ properties (<Prop 1> = <Value 1>, <Prop 2> = '<Value 2>', ...)]"),

			new HelpEntry("suspend queue").setAvailableInRuntime(true).addTag(Tag.QUEUE).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Suspends specified process queue.").setSyntax("suspend queue <Process Queue Name>"),

			new HelpEntry("resume queue").setAvailableInRuntime(true).addTag(Tag.QUEUE).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Resumes specified process queue.").setSyntax("resume queue <Process Queue Name>"),

			new HelpEntry("start queue").setAvailableInRuntime(true).addTag(Tag.QUEUE).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Starts specified queue (event, process or audit) that subscribes to events it is constrained by.").setSyntax("start queue <Queue Name>"),

			new HelpEntry("stop queue").setAvailableInRuntime(true).addTag(Tag.QUEUE).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Stops specified event queue (event, process or audit) that unsubscribes from events it is constrained by.").setSyntax("stop queue <Queue Name>"),

			new HelpEntry("put").setAvailableInRuntime(true).addTag(Tag.QUEUE).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Puts object/event to the top of the specified queue.").setExamples("put employeeObject into employees")
					.setSyntax("put <object/event> into <Queue Name>"),

			new HelpEntry("drain").setAvailableInRuntime(true).addTag(Tag.QUEUE).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE).setDesc(
					"Removes all elements from source queue and adds them into target queue.\n" + "Selector can be specified for Event, Process and Audit queues only.")
					.setExamples("drain employees to employeesCopy max elements 10")
					.setSyntax("drain <SourceQueue> to <TargetQueue> [ max elements <Max Elements Count> ] [ where <RPL expression>]"),

			new HelpEntry("read").setAvailableInRuntime(true).addTag(Tag.QUEUE).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc(
							"Retrieves and doesn't remove the head element from the queue.\n" + "If LAST modifier specified the  last added element is retrieved.\n"
									+ "If no timeout specified operation is not blocking. Timeout 0 means wait until element is available.\n"
									+ "Timeout cannot be specified for read operation in blocking queue.\n" + "Selector can be specified for Event,Process and Audit queues only.\n"
									+ "If no selector specified for Process Queue top element in 'ENQUEUED' state is retrieved.")
					.setExamples("read from employees where State='EXPIRED' wait 1000 ms")
					.setSyntax("read [last] from <Queue Name> [ where <RPL expression> ] [wait <Timeout> { ms | sec | min | hs | day } ]"),

			new HelpEntry("take").setAvailableInRuntime(true).addTag(Tag.QUEUE).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc(
							"Retrieves and removes the head element from the queue.\n" + "If LAST modifier specified the  last added element is retrieved.\n"
									+ "If no timeout specified operation is not blocking. Timeout 0 means wait until element is available.\n"
									+ "Selector can be specified for Event,Process and Audit queues only.\n"
									+ "If no selector specified for Process Queue top element in 'ENQUEUED' state is retrieved.")
					.setExamples("take from employees where State='EXPIRED' wait 1000 ms")
					.setSyntax("take [last] from <Queue Name> [ where <RPL expression> ] [wait <Timeout> { ms | sec | min | hs | day } ]"),

			new HelpEntry("query event").setAvailableInRuntime(true).addTag(Tag.QUEUE).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Queries source event from the specified collection.")
					.setSyntax("query event <SeqId> from ( <Process Queue Name> | <Event Queue Name> | <Event Table Name> )"),

			new HelpEntry("purge queue").setAvailableInRuntime(true).addTag(Tag.QUEUE).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Purges specified queue.").setSyntax("purge queue <Queue Name> [ { continue | restart } identity ] [ last | first <Number Of Rows>]"),

			new HelpEntry("purge replication queue").setAvailableInRuntime(true)
					.setDesc("purges data from replication queue.\n\n" + REPLICATION_QUEUE_NAME_DESCRIPTION)
					.setSyntax("purge replication queue <Replication Queue Name>"),

			new HelpEntry("take for lock").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE).setDesc(
					"Similar to take operation but applicable for Process Queue, \n" + "takes top element in 'ENQUEUED' state and doesn't remove event but changes status of retrieved event to 'LOCKED'.\n"
							+ "If LAST modifier specified the  last added element is retrieved.\n")
					.setExamples("take for lock from employees where ProcessId='myprocess' timeout 1000")
					.setSyntax("take [last] for lock from <Process Queue Name> [ where <RPL expression>] [ wait <Timeout> { ms | sec | min | hs | day } ]"),

			new HelpEntry("take for offer").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE).setDesc(
					"Similar to take operation but applicable for Process Queue, \n" + "takes top element in 'ENQUEUED' state and doesn't remove event but changes status of retrieved event to 'LOCKED_FOR_OFFER'\n"
							+ "If LAST modifier specified the  last added element is retrieved.\n")
					.setExamples("take for offer from employees where ProcessId='myprocess' timeout 1000")
					.setSyntax("take [last] for offer from <Process Queue Name> [ where <RPL expression>] [ wait <Timeout> { ms | sec | min | hs | day } ]"),

			new HelpEntry("take for batch").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Similar to take operation but applicable for Process Queue, \n" + "takes top element in 'ENQUEUED' state and doesn't remove event but changes status of retrieved event to 'IN_TRANSACTION'.\n"
							+ "If LAST modifier specified the  last added element is retrieved.\n")
					.setExamples("take for batch 'mybatch' from employees where ProcessId='myprocess' timeout 1000")
					.setSyntax("take [last] for batch '<Batch Id>' from <Process Queue Name> [ where <RPL expression>] [ wait <Timeout> { ms | sec | min | hs | day } ]"),

			new HelpEntry("retry process").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Resets process state to ENQUEUED state for reprocessing.").setSyntax("retry process <Process Id> on [ queue ] <Queue Name>"),

			new HelpEntry("reoffer process").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Resets successfully process state to ENQUEUED state for reprocessing.").setSyntax("reoffer process <Process Id> on [ queue ] <Queue Name>"),

			new HelpEntry("discard process").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Discards specified process and puts event to the target queue if specified.")
					.setSyntax("discard process <Process Id> on [ queue ] <Queue Name> [ to [ queue ] <Target Queue Name>]"),

			new HelpEntry("acknowledge process").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Changes process state to 'ACKNOWLEDGED'.").setSyntax("acknowledge process <Process Id> on [ queue ] <Queue Name>"),

			new HelpEntry("fail process").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Changes process state to 'UNDELIVERED'.").setSyntax("fail process <ProcessId> on [ queue ] <Queue Name>"),

			new HelpEntry("unacknowledge process").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Changes process state to 'UNACKNOWLEDGED'.").setSyntax("unacknowledge process <Process Id> on [ queue ] <Queue Name>"),

			new HelpEntry("skip process").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE).setDesc("Changes process state to 'SKIPPED'.")
					.setSyntax("skip process <Process Id> on [ queue ] <Queue Name>"),

			new HelpEntry("pend process").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE).setDesc("Changes process state to 'PENDING'.")
					.setSyntax("pend process <Process Id> on [ queue ] <Queue Name>"),

			new HelpEntry("expire process").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Changes process state to 'EXPIRED' and puts event to the target queue if specified.").setSyntax("expire process <Process Id> on [ queue ] <Queue Name> [ to [ queue ] <Target Queue Name> ]"),

			new HelpEntry("get process state").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE).setDesc("Returns process state.")
					.setSyntax("get process state <Process Id> on [ queue ] <Queue Name>"),

			new HelpEntry("set process state").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE).setDesc("Set process state to the specified one.")
					.setSyntax("set process <Process Id> state <Process State> on [ queue ] <Process Queue Name>"),

			new HelpEntry("set process metaset").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE).setDesc("Set process metaset.")
					.setSyntax("set process metaset <Key> = <Value> on <Process Queue Name> where ProcessId = <Process Id Value>"),

			new HelpEntry("get process metaset").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE).setDesc("Gets process metaset.")
					.setSyntax("get process metaset <Key> on <Process Queue Name> where ProcessId = <Process Id Value>"),

			new HelpEntry("list process metaset").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE).setDesc("Lists process metaset values.")
					.setSyntax("list process metaset on <Process Queue Name> where ProcessId = <Process Id Value>"),

			new HelpEntry("list recipients").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("List recipients of the specified process queue.").setSyntax("list recipients for <Process Queue Name>"),

			new HelpEntry("create recipient").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Creates new recipient for the specified process queue.")
					.setExamples("create recipient TickerRecipient on queue TickersProcessor raise event on [event.ticker.recipient1]")
					.setSyntax("create [ certified ] recipient <Recipient Name> [ if not exists ] [ crtoken = <Token> ] on [ queue ] <Process Queue Name> \n"
							+ "   [when ( <Event Selector> )] raise event on <Event Id>"),

			new HelpEntry("drop recipient").setAvailableInRuntime(true).addTag(Tag.PROCESS_QUEUE).setScope(DataspaceType.QSPACE)
					.setDesc("Drops specified recipient from the specified process queue.").addTag(Tag.DROP).setSyntax("drop recipient <Recipient Name> on [ queue ] <Queue Name> [ if exists ]"),

			new HelpEntry("export view").setAvailableInRuntime(true).setScope(DataspaceType.QSPACE)
					.setDesc("Exports queue collection as a view to specified Table Space.")
					.setExamples("export view ExampleView for queue Prices to PricesStore exclude properties ( SeqId )")
					.setSyntax("export view <View Name> for [queue] <Queue Name> to <TSpace Name>\n"
							+ "   [ { include | exclude } properties ( * | {<Prop 1>,<Prop 2>,...} ) ]"),

			new HelpEntry("create event trigger").setAvailableInRuntime(true).setScope(DataspaceType.QSPACE)
					.setDesc("Creates new event trigger on the specified collection.")
					.setExamples("create event trigger StatePublisher on PricesQueue event scope global on event update \n"
							+ "   as { raise event this.getCurrentEvent() on [event.state.change]; }").setSyntax(
							"create event trigger <Trigger Name> [ if not exists ] on { <Data Collection Name> | materialize | persist } \n"
									+ "   [event scope { inherited | local | observable | global | cluster } ]\n"
									+ "   [ { { before | after | after commit } { put | take | add | remove | update } | on truncate } ]\n"
									+ "   [ for each statement ]\n" + "   [ {\n"
									+ "      new collection as <Identifier> | old collection as <Identifier> | \n"
									+ "      new data as <Identifier>   | old data as <Identifier> | \n"
									+ "      actionable event as <Identifier>\n" + "   } ]\n" + "   [ when (<RPL expression>) ]\n"
									+ "   [ order <1,2... | first | last> ]\n" + "as\n" + "   {\n" + "       <RPL Script>\n" + "   }\n" + "   [ enable ]"),

			new HelpEntry("alter event trigger").setAvailableInRuntime(true).setScope(DataspaceType.QSPACE)
					.setDesc("Alters existing event trigger on the specified collection.")
					.setExamples("alter event trigger StatePublisher on PricesQueue event scope observable on event update \n"
							+ "   as { raise event this.getCurrentEvent() on [event.state.change]; }").setSyntax("alter event trigger <Trigger Name> on <Data Collection Name>  \n"
							+ "   [event scope { inherited | local | observable | global | cluster } ]\n" + "   { { before | after } { put | take } | on update | truncate}\n"
							+ "   [ for each statement ]\n" + "   [ {\n" + "      new collection as <Identifier> | old collection as <Identifier> | \n"
							+ "      new data as <Identifier>   | old data as <Identifier> | \n" + "      actionable event as <Identifier>\n" + "   } ]\n"
							+ "   [ when (<RPL expression>) ]\n" + "   [ order <1,2... | first | last> ]\n" + "as\n" + "   {\n" + "       <RPL Script>\n" + "   }"),

			new HelpEntry("create window trigger").setAvailableInRuntime(true).setScope(DataspaceType.QSPACE)
					.setDesc("Creates new window trigger on an event, audit or process queue (other \n"
							+ "collection types are not supported). Window trigger allows to process \n" + "changes coming from collection window. Changes are passed as lists of \n"
							+ "events and can be accessed using 'referencing' clause.")
					.setExamples("create window trigger ChangesPublisher on Tickers event scope global\n" + "   referencing new as NewRowSet old as OldRowSet\n" + "as\n" + "{\n"
							+ "   DeltaEvent windowChange = new [event.window.rowset.change];\n" + "   windowChange.setBeforeImage(OldRowSet);\n"
							+ "   if (NewRowSet != null)\n" + "      windowChange.setAfterImage(NewRowSet);\n" + "    raise event windowChange;\n" + "}")
					.setSyntax("create window trigger <Trigger Name> [ if not exists ] on <Data Collection Name>  \n" + "   [event scope { local | observable | global }]\n"
							+ "   [ referencing new as <Identifier> | old as <Identifier> ]\n" + "as\n" + "{\n" + "   <RPL script>\n" + "} "),

			new HelpEntry("drop window trigger").setAvailableInRuntime(true).setScope(DataspaceType.QSPACE).setDesc("Drops window trigger.").addTag(Tag.DROP)
					.setSyntax("drop window trigger <Trigger Name> [ if exists ]"),

			new HelpEntry("create file table")
					.setAvailableInRuntime(true)
					.addTag(Tag.FILE)
					.setScope(DataspaceType.FSPACE)
					.setDesc(
							"Creates new file table collection.\n"
									+ "File table structure can be defined by columns list like common table and then linked to delimited file or\n"
									+ "can be generated from file descriptor and then linked to positional file. There are the following options when constrained by file descriptor\n"
									+ " - if 'types only' specified table will contain two columns (Type String, Record Other). Each record from source file will be mapped to one row.\n"
									+ " - if no 'types only' specified file descriptor should contain only one record or 'for record <record key>' should be specified.\n"
									+ "   Table will contain one column for each field for specified record. Each record from source file with specified type will be mapped to one row.\n"
									+ " - if 'for record <record key>' specified only records that match the specified key will be read into file table.\n"
									+ "Server Name can specify file server for external file system which should be used to access the file.")
					.setSyntax(
							"create file table <Table Name> [ if not exists ] [ at <Server Name> ]    {( <Table Definition> ) | [{types only | for record types ('<record key>',...)}] constrained by '<File Descriptor Name>'}"),

			new HelpEntry("alter file table").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE).setDesc("Alters file table collection based on file descriptor.\n\n"
					+ "See description of modifier in 'create file table command'.")
					.setSyntax("alter file table <Table Name> set [{types only | for record types ('<record key>',...)}] constrained by '<File Descriptor Name>'}"),

			new HelpEntry("drop table").setAvailableInRuntime(true).setScope(DataspaceType.FSPACE).setDesc("Drops specified table.").addTag(Tag.DROP)
					.setSyntax("drop table <Table Name> [ cascade | restrict ] [ if exists ]"),

			new HelpEntry("link file table").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE).setDesc("Links existing file table with its source delimited CSV or positional file. String literal with source file name\n"
					+ "and file table parameters such as 'fs', 'vs' and 'lvs' may be specified.\n"
					+ "\n"
					+ "When 'for stream' option is specified, file table is prepared for streaming by \n"
					+ "source stream and is not available for general CRUD and query operations.\n"
					+ "\n"
					+ "When 'for append' option is specified, file table is linked to source file in read only mode and\n"
					+ "new rows added to the end of source file will be seen and indexed by file table.\n"
					+ "If source file truncated or removed file table cache and indexes will be cleared and new source file will be reload.\n"
					+ "'check interval' parameter specifies interval in milliseconds between source file check for new rows. Default check interval is 500 ms.\n"
					+ "'for stream' and 'for append' options cannot be specified together.\n"
					+ "\n"
					+ "Source file path should be a relative path to the node working folder unless absolute\n" 
					+ "path is permitted by dataspace properties, in this case it can also be an absolute path\n" 
					+ "to the file table data.\n"
					+ "\n"
					+ "File parameters are listed below:\n"
					+ "\n"
					+ " Positional and delimited files:\n"
					+ "   encoding = <encoding name> character encoding for text and character fields.\n"
					+ "   ignore_first       = { true | false } default is false. If true ignores the first line of the file. Overrides skipFirstLine property of file descriptor.\n"
					+ "   ignore_first_lines = <Number>. Specifies how many first lines of the file have to be ignored. Overrides startAtLine property of file descriptor.\n"					
					+ "   cache_rows         = <numeric value> rows of the text file in the cache. Default is 1000 rows.\n"
					+ "   cache_size         = <numeric value in KB> total size of the rows in the cache. Default is 100 KB.\n"
					+ "   read_buffer_size   = <numeric value in bytes> buffer size in bytes used to read data from external servers. Default is 4096 bytes.\n"
					+ "   compression_block_size = <numeric value in bytes> compression block size. Default value 4096 bytes.\n"
					+ "\n"
					+ " Delimited files:\n"
					+ "   quoted = { true | false } default is true. If false, treats double quotes as normal characters. Ignored if file tabled created from file descriptor.\n"
					+ "   all_quoted = { true | false } default is false. If true, adds double quotes around all fields. Ignored if file tabled created from file descriptor.\n"
					+ "   fs = <unquoted character> field separator. Ignored if file tabled created from file descriptor.\n"
					+ "   vs = <unquoted character> varchar separator. Ignored if file tabled created from file descriptor.\n"
					+ "   lvs = <unquoted character> long varchar separator. Ignored if file tabled created from file descriptor.\n"
					+ "\n"
					+ "The following special separators can be used:\n"
					+ "   \\semi\tsemicolon\n"
					+ "   \\quote\tsingle-quote\n"
					+ "   \\space\tspace character\n"
					+ "   \\apos\tapostrophe\n"
					+ "   \\n   \tnewline - Used as an end anchor (like $ in regular expressions)\n"
					+ "   \\r   \tcarriage return\n"
					+ "   \\t   \ttab\n"
					+ "   \\\\   \tbackslash\n"
					+ "   \\u####\ta Unicode character specified in hexadecimal\n"
					+ "\n" + " Positional files:\n"
					+ "   file_table_ignore_unknown_records = <true|false> ignore or not unknown records."
					).setSyntax("link file table <Table Name> [ source '<Source File Path> [ ; <Table Parameters> ]' [read only] [ for stream ] [ for append [with check interval <interval in ms>] ]")
					.setExamples("link file table TestTable source 'tesfile.csv;fs=\\semi;vs=\\semi'\n"
							+ "link file table TestTable2 source 'tesfile2.csv;fs=|;vs=|;lvs=|;encoding=UTF-8'\n"
							+ "link file table TestTable3 source 'tesfile3.csv;ignore_first=true' for stream\n"
							+ "link file table TestTable4 source 'tesfile4.csv;ignore_first_lines=3;fs=\\t;vs=\\space;lvs=\\space'\n"
							+ "link file table TestTable5 source 'tesfile4.csv;fs=|' for append with check interval 500"),

			new HelpEntry("unlink file table").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE).setDesc("Unlinks (disconnects) existing file table from its source CSV file.")
					.setSyntax("unlink file table <Table Name>"),

			new HelpEntry("compress file table").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE).setDesc("Compresses existing file table source file.")
					.setExamples("compress file table TestTable").setSyntax("compress file table <Table Name>"),

			new HelpEntry("decompress file table").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE)
					.setDesc("Decompresses file table source file to its original plain text state.").setExamples("decompress file table TestTable")
					.setSyntax("decompress file table <Table Name>"),

			new HelpEntry("create journal file table")
					.setAvailableInRuntime(true)
					.addTag(Tag.JFT).addTag(Tag.REPLICATION).addTag(Tag.FILE).addTag(Tag.VIRTUAL)
					.setScope(DataspaceType.FSPACE, DataspaceType.TSPACE)
					.setDesc(
							"Creates new Journal File Table collection that is used to hold transaction data (journals)\n" +
									"from external systems or relational, ACID-compliant databases.\n" +
									"\n" +
									"Journal File Tables (JFT) can be user-defined, created based on an existing table, virtual \n" +
									"table, collection or File Descriptor. They can be declared as Replication Source tables by \n" +
									"the Change Capture and Data Replication system, allowing users to inject transactions from \n" +
									"any external system into the data fabric's replication environment.\n" +
									"\n" +
									"JFT must have an associate File Descriptor that tells the data engine how to process the \n" +
									"underlying journal file and handle special data types such as Date, Time or Timestamp. This\n" +
									"provides the greatest flexibility, making it easy to ingest data from any external system.\n" +
									"\n" +
									"When a JFT is created and a file descriptor name is not specified, the system will generated\n" +
									"the descriptor automatically in format JFT_<table name>. \n" +
									"\n" +
									"File descriptor defaults: \n" +
									"\n" +
									"   delimiter = |\n" +
									"   quote symbol = '\n"
									+ "\n"
									+ "If a JFT source file does not exist the system tries to create it as a zero size file. If the\n"
									+ "operation fails an error is returned.\n"
									+ "\n"
									+ "If a JFT file already exists the 'no create' option may be specified to leave the existing \n"
									+ "file as is without altering.  This can be useful when moving or re-hosting JFT and replication\n"
									+ "systems.\n"
									+ "\n"
									+ "If the 'init' option is specified and the underlying JFT already exists, it will be zero-outed.\n"
									+ "If this is not successful, for example due to permissions issues, an error will be returned.\n"
									+ "Ignore malformed seqid means not to replicate rows with malformed sequence id and pass them to malformed trigger.")
													.setAlias("create jft")
					.setSyntax(
							"create journal file table <Table Name> [ if not exists ]\n" +
									"  { { ( <Table Definition> ) | from table <Source Table Name> }\n" +
									"       [file descriptor name '<name>' [delimiter '<delimiter>']\n" +
									"          [quote symbol '<quote symbol>'] [escape quote symbol '<escape quote symbol>']\n" +
									"          [ {date | sqldate | sqltime | sqltimestamp} format '<format like in Java SimpleDateFormat or long>']\n" +
									"          [ {date | sqldate | sqltime | sqltimestamp} type as {date | sqldate | sqltime | sqltimestamp | string | long}] ] |\n" +
									"    from file descriptor '<name>'\n" +
									"  }\n" +
									"  source file '<source file name'> [ no create ] [ init ]\n" +
									"  [journal read interval <read interval in milliseconds>]\n" +
									"  [ignore malformed seqid on {insert | delete | update}]"
					),

			new HelpEntry("alter journal file table").setAvailableInRuntime(true).addTag(Tag.JFT).setScope(DataspaceType.FSPACE, DataspaceType.TSPACE).setDesc("Alter journal file table collection.")
					.setAlias("alter jft")
					.setSyntax("alter journal file table <Table Name> \n" +
							"  [ set source file '<source file name'> [ no create ] ]\n" +
							"  [ set journal read interval <read interval in milliseconds> ]\n" + 
							"  [ set [not] ignore malformed seqid on {insert | delete | update}]"
					),

			new HelpEntry("start journal file table").setAvailableInRuntime(true).addTag(Tag.JFT).setScope(DataspaceType.FSPACE, DataspaceType.TSPACE)
					.setDesc(
							"Starts journal file table collection. [advisory.journal.file.table.StateChange] event will be raised on each JFT state change.\n" +
									" - Start jft without options reads source file from the begin and fires triggers for each not processed row.\n" +
									"   If triggers were fired without errors then SeqId and Timestamp of this row are stored in dataspace as identity of last processed row.\n" +
									"   Row is considered to be processed if its Timestamp greater than stored Timestamp of last processed row.\n"
									+ " - Start jft with no recovery resets stored SeqId and Timestamp of last processed row, reads source file from the begin but fires triggers from the end.\n"
									+ " - Start jft with recovery resets stored SeqId and Timestamp of last processed row, reads source file from the begin and fires triggers from the begin.\n"
									+ " - Start jft with suspend on fail will stop reading of source file and throw [advisory.journal.file.table.StateChange] if indexing of new row failed or some trigger throws error.\n"
									+ "   To resume jft use 'resume jft' command. Suspend state is not persistent, so after node restart JFT becomes resumed(started) state.\n"
									+ " - Start jft from the specified sequence id and timestamp reads source file from the begin and fires triggers for each row which sequence id and timestamp are at least specified ones.\n")
					.setAlias("start jft")
					.setSyntax(
							"start journal file table <Journal File Table Name> \n"
									+ "   [ { with recovery | with no recovery | from [ seqid <seq id> ] [ timestamp '<timestamp>' ] } ] \n"
									+ "   [ suspend on fail ]"
					),

			new HelpEntry("stop journal file table").setAvailableInRuntime(true).addTag(Tag.JFT).setScope(DataspaceType.FSPACE, DataspaceType.TSPACE)
			.setDesc("Stops journal file table collection.").setAlias("stop jft").setSyntax("stop journal file table <Journal File Table Name>"),

			new HelpEntry("resume journal file table").setAvailableInRuntime(true).addTag(Tag.JFT).setScope(DataspaceType.FSPACE, DataspaceType.TSPACE)
			.setDesc("Resumes journal file table collection.").setAlias("resume jft").setSyntax("resume journal file table <Journal File Table Name>"),

			new HelpEntry("create log file table").setAvailableInRuntime(true)
			.addTag(Tag.FILE)
			.setScope(DataspaceType.FSPACE, DataspaceType.TSPACE)
			.setDesc(
					"Creates new Log File Table collection that is used to hold log records.\n" +
							"\n" +
							"If a LFT source file does not exist the system tries to create it as a zero size file. If the\n" +
							"operation fails an error is returned.\n" +
							"\n" +
							"If a LFT file already exists the 'no create' option may be specified to leave the existing\n" +
							"file as is without altering.  This can be useful when moving or re-hosting JFT and replication\n" +
							"systems.\n" +
							"\n" +
							"If the 'init' option is specified and the underlying JFT already exists, it will be zero-outed.\n" +
							"If this is not successful, for example due to permissions issues, an error will be returned.\n" +
							"\n" +
							"To separate adjacent log records and handle multiline records it is needed to know log records formats, at least its unique prefix format.\n" +
							"For example AlviTra log record looks like:\n" +
							"\n" +
							"    [01/18/19 14:41:54.120] [TRACE] [INFO ] [com.alvitra.runtime.RuntimeContext] Opening Dataspace Manager...\n" +
							"\n" +
							"AlviTra log record starts with timestamp, trace word and trace level.\n" +
							"Log file table provides two ways to specify format of the log record prefix:\n" +
							"   - using simple alvitra filter\n" +
							"   - using regexp\n" +
							"\n" +
							"The idea of two ways is to specify log record prefix filter, specify the position/filter of timestamp in the record and\n" +
							"specify timestamp format to parse it from string.\n" +
							"\n" +
							"Alvitra filter can be specified using the following placeholders:\n" +
							"   - N  - number\n" +
							"   - d  - digit\n" +
							"   - W  - word including digits\n" +
							"   - CN - class name\n" +
							"   - IP - IP address\n" +
							"   - QS - quoted string\n" +
							"   - all other symbols - delimiters stay as they are\n" +
							"   - there can be zero or more whitespaces between delimiter and others\n" +
							"   - space in the filter means one or more spaces\n" +
							"\n" +
							"Alvitra log records start filter can be described as following:\n" +
							"   [N/N/N N:N:N.N] [W] [W] [CN] W W W...\n" +
							"Timestamp filter can be defined as:\n" +
							"   N/N/N N:N:N.N\n" +
							"Timestamp format can defined as:\n" +
							"   MM/dd/yy HH:mm:ss.SSS\n" +
							"\n" +
							"Alvitra filter can be automatically build using 'analyze log file' command.\n" +
							"\n" +
							"Timestamp format should be specified using Java date format syntax:\n" +
							"\n" +
							"  Letter   Date or Time Component            Presentation         Examples\n" +
							"  G        Era designator                    Text                 AD\n" +
							"  y        Year                              Year                 1996; 96\n" +
							"  Y        Week year                         Year                 2009; 09\n" +
							"  M        Month in year (context sensitive) Month                July; Jul; 07\n" +
							"  L        Month in year (standalone form)   Month                July; Jul; 07\n" +
							"  w        Week in year                      Number               27\n" +
							"  W        Week in month                     Number               2\n" +
							"  D        Day in year                       Number               189\n" +
							"  d        Day in month                      Number               10\n" +
							"  F        Day of week in month              Number               2\n" +
							"  E        Day name in week                  Text                 Tuesday; Tue\n" +
							"  u        Day number of week (1 = Monday, ) Number               1\n" +
							"  a        Am/pm marker                      Text                 PM\n" +
							"  H        Hour in day (0-23)                Number               0\n" +
							"  k        Hour in day (1-24)                Number               24\n" +
							"  K        Hour in am/pm (0-11)              Number               0\n" +
							"  h        Hour in am/pm (1-12)              Number               12\n" +
							"  m        Minute in hour                    Number               30\n" +
							"  s        Second in minute                  Number               55\n" +
							"  S        Millisecond                       Number               978\n" +
							"  z        Time zone                         General time zone    Pacific Standard Time; PST; GMT-08:00\n" +
							"  Z        Time zone                         RFC 822 time zone    -0800; +0800\n" +
							"  X        Time zone                         ISO 8601 time zone   -08; +08; Z\n" +
							"  XX       Time zone                         ISO 8601 time zone   -0800; +0800\n" +
							"  XXX      Time zone                         ISO 8601 time zone   -08:00; +08:00\n" +
							"\n" +
							"\n" +
							"By default date and timestamp are serialized in local timezone. To append timezone name/value use z,Z or X placeholders.\n" +
							"To serialize date or timestamp in UTC timezone, append 'Z' placeholder to the end: yyyy-MM-dd'T'HH:mm:ss'Z'\n" +
							"\n" +
							"The following date/timestamp formats are also used as default during date/timestamp deserialization:\n" +
							"   yyyy-MM-dd'T'HH:mm:ss\n" +
							"   yyyy-MM-dd'T'HH:mm:ss.SSS\n" +
							"   yyyy-MM-dd'T'HH:mm:ssX\n" +
							"   yyyy-MM-dd'T'HH:mm:ss.SSSX\n" +
							"   yyyy-MM-dd'T'HH:mm:ssXX\n" +
							"   yyyy-MM-dd'T'HH:mm:ss.SSSXX\n" +
							"   yyyy-MM-dd'T'HH:mm:ssXXX\n" +
							"   yyyy-MM-dd'T'HH:mm:ss.SSSXXX\n" +
							"   yyyy-MM-dd'T'HH:mm:ss z\n" +
							"   yyyy-MM-dd'T'HH:mm:ss.SSS z\n" +
							"\n" +
							"Default Dataspace formats (used in dataspace queries, and displayed in console):\n" +
							"   yyyy-MM-dd HH:mm:ss - date\n" +
							"   MM-yyyy-dd - sqldate\n" +
							"   ss:HH:mm - sqltime\n" +
							"   MM-yyyy-dd HH:mm:ss.SSS - sqltimestamp\n" +
							"\n" +
							"Other formats:\n" +
							"\n" +
							"   MM/dd/yy HH:mm:ss.SSS\n" +
							"   yyyy-MM-dd'T'HH:mm:ssX\n" +
							"   yyyy-MM-dd'T'HH:mm:ss'Z'\n" +
							"\n" +
							"Date unit samples:\n" +
							"    date.toString(now(), 'yyyy-MM-dd HH:mm:ss.SSS')\n" +
							"    date.toString(now(), 'yyyy-MM-dd''T''HH:mm:ss.SSSXXX')\n" +
							"    date.toString(now(), 'yyyy-MM-dd HH:mm:ss.SSS z')\n" +
							"    date.toString(now(), 'yyyy-MM-dd''T''HH:mm:ss.SSS''Z''')\n" +
							"\n" +
							"    date.fromString('2024-03-22T06:44:56.156Z')\n" +
							"    date.fromString('2024-03-22T06:44:56.156+03')\n" +
							"    date.fromString('2024-03-22T06:44:56.156 PST')\n" +
							"\n" +
							"\n" +
							"Another way to specify log record prefix is regular expression. Regular expression should contain\n" +
							"at least one group with timestamp. Timestamp group index should be specified as well.\n" +
							"Alvitra log record regexp can be look like the following:\n" +
							"  \\[(.*)\\]\\s*\\[.*\\]\\s*\\[.*\\]\\s*\\[.*\\]\\s*(.*)\n" +
							"Timestamp group index is 1.\n" +
							"\n"
							+ "Log truncation is handled by default. If log file rotated, it will be read from the begin.\n"
							+ "To support log rotation rotated file regexp should be specified. This regexp should match any log file rotation, but doesn't match main log file. Rotated files are ordered by last modification timestamp.\n"
							+ "\n"
							+ "[advisory.log.file.table.StateChange] event is be raised on each LFT state change.\n"
							+ "Mapper function is a function that accepts and returns specified event. Mapper function can do any changes to event and is applied right before the event is raised.")
			
			.setAlias("create lft")
			.setSyntax(
					"create log file table <Table Name> [ if not exists ]\n" +
					"  source file '<source file name'> [ no create ] [ init ] [ max depth <count> ]\n" +
								"  [ rotation file regexp '<regexp>' ] [ read interval <milliseconds> ]\n" +
								"  { using filter record start (<filter>)  timestamp(<filter>) timestamp format(<java date format>) |\n" +
								"    using regexp record start (<regular expression>)  timestamp regexp group index <index> timestamp format(<java date format>)\n"+
								"  }\n" +
								"  [ constrained by [log.event.id] [ mapper function <function name> ] ]"
					).setExamples(
							"create log file table MyAlviTraLog\n" +
							"   source file mylog.log no create rotation file regexp 'mylog_(\\d+)\\.log' read interval 1000\n" +
							"   using filter record start([ N/N/N N:N:N.N ] [ W ] ) timestamp(N/N/N N:N:N.N) timestamp format(MM/dd/yy HH:mm:ss.SSS)\n" +
							"   constrained by [my.log.event.id] mapper function myMapFunction\n" +
							"create log file table MyAlviTraLog\n" +
							"   source file mylog.log no create read interval 1000\n" +
							"   using regexp record start (\\[(.*)\\]\\s*\\[.*\\]\\s*\\[.*\\]\\s*\\[.*\\]\\s*(.*)) timestamp regexp group index 1 timestamp format(MM/dd/yy HH:mm:ss.SSS)\n"
					),

					new HelpEntry("alter log file table").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE, DataspaceType.TSPACE).setDesc("Alters log file table collection.\n" +
							" - set rotation file regexp to ''(empty string) to unset.\n" +
							" - set constrained event ID to none to unset.\n" +
							" - set mapper function to none to unset.")
					.setAlias("alter lft")
					.setSyntax("alter log file table <Table Name> \n" +
							"  [ set source file '<source file name'> ] [ set no create ] [ set init ] [ set max depth <count> ]\n" +
							"  [ set rotation file regexp '<regexp>' ] [ set read interval <milliseconds> ]\n" +
							"  { set using filter record start (<filter>)  timestamp(<filter>) timestamp format(<java date format>) |\n" +
							"    set using regexp record start (<regular expression>)  timestamp regexp group index <index> timestamp format(<java date format>)\n" +
							"  }\n" +
							"  [ set constrained by [<log event id>] | none [ set mapper function <function name> | none ] ]"
					),

					new HelpEntry("start log file table").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE, DataspaceType.TSPACE)
					.setDesc(
							"Starts log file table collection. [advisory.log.file.table.StateChange] event will be raised on each LFT state change.\n" +
							" - Start LFT without options reads source file from the last processed record and fires triggers and raises event for each not processed record.\n" +
							"   If triggers were fired without errors then Record Offset and Timestamp of this record are stored in dataspace as identity of last processed record.\n" +
							"   Record is considered to be processed if its Offset and Timestamp greater than stored Offset and Timestamp of last processed record.\n" +
							" - Start LFT with no recovery resets stored Offset and Timestamp of last processed record, reads source file from the end and fires triggers from the end.\n" +
							" - Start LFT with recovery resets stored Offset and Timestamp of last processed record, reads source file from the begin and fires triggers from the begin.\n" +
							" - Start JFT with suspend on fail will stop reading of source file and throw [advisory.log.file.table.StateChange] if indexing of new records failed or some trigger throws error.\n" +
							"   To resume LFT use 'resume lft' command. Suspend state is not persistent, so after node restart LFT becomes resumed(started) state.\n" +
							" - Start LFT from the specified Offset and Timestamp reads source file from the specified offset and fires triggers for each read row.\n" +
							""
					).setAlias("start lft").setSyntax(
							"start log file table <Log File Table Name> \n" +
							"   [ on source file '<source file name>' ]  [ rotation file regexp '<regexp>' ] [ with read interval <milliseconds> ]\n" +
							"   [ { with recovery | with no recovery | from record offset <offset> } ] \n" +
							"   [ suspend on fail ]"
					),

					new HelpEntry("stop log file table").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE, DataspaceType.TSPACE)
					.setDesc("Stops log file table collection.").setAlias("stop lft").setSyntax("stop log file table <Log File Table Name>"),

					new HelpEntry("resume log file table").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE, DataspaceType.TSPACE)
					.setDesc("Resumes log file table collection.").setAlias("resume lft").setSyntax("resume log file table <Log File Table Name>"),

					new HelpEntry("truncate collection").setAvailableInRuntime(true).setDesc("Truncates specified collection.")
					.setSyntax("truncate collection <Collection Name> [ { continue | restart } identity ]"),

					new HelpEntry("create file server").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE)
					.setDesc(
							"Creates new reference to file server for specified file system.\n" +
							"\n" +
							"The following file system types are supported:\n" +
							"\n" +
							"   fs      - to local file system\n" +
							"   dropbox - to dropbox file system\n" +
							"   s3      - to S3 file system\n" +
							"   nvfs    - to SAE repository\n" +
							"   hdfs    - to external Hadoop file system\n" +
							"\n" +
							"For S3 file system AWS connection factory should be specified.\n" +
							"For HDFS file system client factory should be specified."
					)
					.setSyntax(
							"create file server <Server Name> type({ fs | nvfs | hdfs | dropbox | s3 }) [ if not exists ] [using <Client Factory Type>.<Factory Name>]"
					)
					.setExamples(
							"create file server LocalTestServer type(fs)\n"+
							"create file server DropboxTestServer type(dropbox)\n" +
							"create file server S3TestServer type(s3) using AWS.Default\n" +
							"create file server RepositoyTestServer type(nvfs)\n" +
							"create file server RepositoyTestServer type(hdfs) using Hadoop.Server1"
					),

					new HelpEntry("create directory table").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE)
					.setDesc(
							"Creates new directory table collection.\n" +
							"\n" +
							"If 'recursive' option is specified, all sub-directories under the specified directory\n" +
							"will also be made part of the table and flattened with file names referring to full paths.\n" +
							"Individual directories will also be represented as rows (files) of type directory."
					)
					.setSyntax(
							"create directory table <Directory Name> [ if not exists ] at <File Server Name> path '<Fs Path>'"
					)
					.setExamples(
							"create directory table TestDir at LocalServer path 'c:/testdir'\n"+
							"create directory table TestDir at LocalServer path 'c:/testdir' recursive\n" +
							"create directory table t1 at DropboxTestServer path 'dropbox://mydropbox'\n" +
							"create directory table s3table at S3TestServer path 's3://mybycketname>/<mypah>'"
					),

					new HelpEntry("alter directory table").setAvailableInRuntime(true).addTag(Tag.FILE).setScope(DataspaceType.FSPACE)
					.setDesc("Alters specified directory table collection.")
					.setSyntax(
							"alter directory table <Directory Name> path '<Fs Path>'"
					)
					.setExamples(
							"alter directory table TestDir path 'c:/testdir'"
					),
					
					new HelpEntry("insert").setAvailableInRuntime(true).setScope(DataspaceType.FSPACE)
					.setDesc(
							"Inserts new data into the specified table collection.\n" +
							"Insert operation can be executed on directory table.\n" +
							"In that case new file will created in the target directory table and underlying file system.\n" +
							"The following column can be specified:\n" +
							"  - Name        - filename, mandatory\n"+
							"  - Data        - file content, can be string or binary data, blob, clob, flob or\n"+
							"                  call of readFile function\n"+
							"  - Permissions - permissions for new file, should be in format rwxrwxrwx\n"+
							"  - BlockSize   - block size in format <number>{B|K|M|G}, if supported by target filesystem\n"+
							"  - Replication - replications count, if supported by target file systemIf Data not specified or null emtpy file will be created.\n"+
							"\n"+
							"Note: FLOB types are currently not supported for Remote File Systems such as HDFS.\n" +
							"      Use get_file() or getFile() functions to return complete file content."
					)
					.setSyntax(
							"insert into <Table Name> ( <Tuple List> ) values ( <Values List> )"
					)
					.setExamples(
							"insert into HaddopFiles columns ( Name, Data, Replications ) values( 'file1.txt', readFile('mylocalfile.txt'), 2 )"
					),
					
					new HelpEntry("update").setAvailableInRuntime(true).setScope(DataspaceType.FSPACE)
					.setDesc(
							"Updates existing data in the specified table collection.\n" +
							"Update can be executed on directory table.\n" +
							"In that case corresponding file on directory table will be updated.\n" +
							"The following column can be updated:\n" +
							"  - Name        - filename\n"+
							"  - Data        - file content, can be string or binary data, blob, clob, flob or\n"+
							"                  call of readFile function\n"+
							"  - Permissions - permissions for new file, should be in format -rwxrwxrwx\n"+
							"For Data column replace or append allowed only. Data = Data + <lob | string | binary | readFile> means append.\n" + 
							"\n"+
							"Note: FLOB types are currently not supported for Remote File Systems such as HDFS.\n" +
							"      Use get_file() or getFile() functions to return complete file content."
					)
					.setSyntax(
							"update <Table Name> set <Updated Tuples List> [where <RPL Expression>]"
					)
					.setExamples(
							"update HadoopFile set Name='file2.txt', Data = Data + readFile('part2.txt') where Name = 'file2.txt'"
					),

					new HelpEntry("delete").setAvailableInRuntime(true).setScope(DataspaceType.FSPACE)
					.setDesc(
							"Deletes existing data element or row from a specified dataspace collection.\n" +
							"This operation allows random removal of collection data based on a WHERE clause.\n" +
							"Delete can be executed on directory table.\n" +
							"In that case corresponding file(s) will be removed from directory table and underlying file system."
					)
					.setSyntax(
							"delete from <Collection Name> [where <Expression>]"
					)
					.setExamples(
							"delete from HadoopFile where Name = 'file2.txt'"
					),
					
					new HelpEntry("create hadoop job").setAvailableInRuntime(true).addTag(Tag.HADOOP).setScope(DataspaceType.FSPACE)
					.setDesc(
							"Creates new hadoop job. Created job is actually map task on hadoop map directory. Once job is started Hadoop split files to lines and passes lines to map task.\n"
							+ "Map task parses lines using specified 'file descriptor' and raises events using tlp connection created using specified 'tlp client factory'.\n"
							+ "Input/output collections should be created with 'create directory table' command and reference to the directories on specified HDFS server.\n"
							+ "Output directory will be cleaned up before job is launched. Runtime path should reference to the directory with tnode.jar.\n"
							+ "Directory can be located on specified HDFS server or locally where node is launched. If directory is on HDFS it should start with hdfs:/// prefix.\n"
							+ "If runtime path not specified it will be assigned to $STROOT/platform/lib. If 'raise job event' specified [event.ds.hdfs.job]\n"
							+ "event will be raised when job started/stopped.\n"
							+ "Properties can specify any hadoop specific properties or 'alvitra.log.level' or 'alvitra.log.parameters'. Log file will be located at <HadoopApplicationDir>/struntime.log.\n"
							+ "  'alvitra.log.level' - defines trace level of com.alvitra.* package, default level info\n"
							+ "  'alvitra.log.parameters' - defines trace config, should be in format of '(<package or class>) <level>'")
					.setSyntax("create hadoop job <Job Name> at <HDFS Server Name>\n" 
							+  "  input collection <Input Directory Table>\n" 
							+  "  output collection <Output Directory Table>\n" 
							+  "  file descriptor <File Descriptor Name>\n" 
							+  "  tlp client factory <TLP Client Factory>\n" 
						+  "  [input file match '<Regular Expression>']\n" 
						+  "  [runtime path '<tnode.jar path>']\n" 
						+  "  [properties(<PropertyName>='<PropertyValue>',...)]\n" 
						+  "  [raise job event]")
					.setExamples("create hadoop job job1 at air\n"
						+  "  input collection inputDir\n"
						+  "  output collection outputDir\n"
						+  "  file descriptor Test\n"
						+  "  tlp client factory TLPClient.consumer\n"
						+  "  input file match '.*txt'\n"
						+  "  runtime path 'hdfs:///libs'\n"
						+  "  properties(alvitra.log.level='DEBUG',mapreduce.job.inputformat.class='org.apache.hadoop.mapreduce.lib.input.TextInputFormat')\n"
						+  "  raise job event"),

					new HelpEntry("list hadoop jobs").setAvailableInRuntime(true).addTag(Tag.HADOOP).setScope(DataspaceType.FSPACE)
					.setDesc("Lists all jobs in current or specified dataspace.")
					.setSyntax("list jobs [ {at | @} [<DataspaceType>.]<DataspaceName> ]")
					.setExamples("list jobs"),
					
					new HelpEntry("describe hadoop job").setAvailableInRuntime(true).addTag(Tag.HADOOP).setScope(DataspaceType.FSPACE)
					.setDesc("Shows job properties.").setSyntax("describe job <Job Name")
					.setExamples("describe job MyJob"),

					new HelpEntry("start hadoop job").setAvailableInRuntime(true).addTag(Tag.HADOOP).setScope(DataspaceType.FSPACE)
					.setDesc("Starts the job.").setSyntax("start job <Job Name>")
					.setExamples("start job MyJob"),

					new HelpEntry("stop hadoop job").setAvailableInRuntime(true).addTag(Tag.HADOOP).setScope(DataspaceType.FSPACE)
					.setDesc("Stops the job.").setSyntax("stop job <Job Name>")
					.setExamples("stop job MyJob"),

					new HelpEntry("drop hadoop job").setAvailableInRuntime(true).addTag(Tag.HADOOP).setScope(DataspaceType.FSPACE)
					.setDesc("Drops the job.").setSyntax("drop job <Job Name> [ if exists ]")
					.addTag(Tag.DROP)
					.setExamples("drop job MyJob"),

					new HelpEntry("grant").addTag(Tag.SECURITY).addTag(Tag.GRANT)
					.setDesc(
							"Grant specified rights on certain dataspace objects to specified user or group.\n" +
							"\n" +
							"Note: Granting ALL privileges\u00a0confers object visibility rights that can \n" +
							"only be removed by revoking ALL rights from a user or group. If you don't \n" +
							"want JDBC drivers or other clients to see protected objects grant \n" +
							"individual operation rights.\n" +
							"\n" +
							"Warning: Granting DELETE privileges confers complete rights to remove all \n" +
							"entries (rows) from data collections, even  though a user may not have \n" +
							"visibility or update rights to certain elements or columns."
					)
					.setSyntax(
							"grant { all | select[(<Col1>,...)] | insert[(<Col1>,...)] | update[(<Col1>,...)] | delete | execute | usage }\n"+
							"on { \n" +
							"      [<Object Type>] <Object Name>\n" +
							"     | all collections \n"+
							"     | [ all { process | event | audit } queues \n"+
							"     | [ all { event | function | virtual } ] tables \n"+
							"     | all views \n"+
							"     | all maps \n"+
							"     | all servers \n"+
							"}  \n"+
							"to { <User Name> | <Group Name> }"
					)
					.setExamples(
							"grant rights on all currently existing objects in current dataspace:\n"+
							"\n"+
							"   grant all on all collections to User1\n"+
							"   grant all on all process queues to User1 \n"+
							"   grant select on all collections to User1 \n"+
							"   grant all on all maps to User1\n"+
							"   grant usage on all servers to User1\n"+
							"\n"+
							"grant rights on specific object in current dataspace:\n"+
							"\n"+
							"   grant all on MyTable to User1\n"+
							"   grant select on MyTable to User1\n"+
							"   grant execute on all functions to User1\n"+
							"   grant execute on MyFunction to User1\n"+
							"   grant usage on MyMongoDB to User1\n"+
							"   grant select(col1, col3) on MyTable to User1\n"+
							"   grant update(col1, col3) on MyTable to User1\n"+
							"   grant delete on MyTable to User1\n"+
							"\n"+
							"grant rights on dataspace(for currently existing objects and newly created) in current dataspace:\n"+
							"\n"+
							"   grant execute to user1\n"+
							"   grant select to user1"

					).setAdmin(true),

					new HelpEntry("revoke").addTag(Tag.SECURITY)
					.setDesc(
							"Revoke specified rights on certain dataspace objects from specified user or group."
					)
					.setSyntax(
							"revoke { all | select[(<Col1>,...)] | insert[(<Col1>,...)] | update[(<Col1>,...)] | delete | execute | usage }\n"+
							"on { \n" +
							"      [<Object Type>] <Object Name>\n" +
							"     | all collections \n"+
							"     | [ all { process | event | audit } queues \n"+
							"     | [ all { event | function | virtual } ] tables \n"+
							"     | all views \n"+
							"     | all maps \n"+
							"     | all servers \n"+
							"}  \n"+
							"from { <User Name> | <Group Name> }"
					)
					.setExamples(
							"revoke rights on all currently existing objects in current dataspace(will no have effect if rights were granted to dataspace):\n"+
							"\n"+
							"    revoke all on all collections from User1 \n"+
							"    revoke all on all process queues from User1\n"+
							"    revoke select on all collections from User1\n"+
							"    revoke all on all maps from User1\n"+
							"\n"+
							"    revoke execute on all functions from User1\n"+
							"    revoke usage on all servers from User1\n"+
							"revoke rights on specific object in current dataspace(will no have effect if rights were granted to dataspace):\n"+
							"\n"+
							"    revoke select on MyTable from User1\n"+
							"    revoke execute on MyFunction from User1\n"+
							"    revoke usage on MyMongoDB from User1\n"+
							"    revoke select(col1, col3) on MyTable from User1\n"+
							"\n"+
							"revoke rights on dataspace(for currently existing objects and newly created) in current dataspace(will no have effect if rights were granted specific objects):\n"+
							"\n"+
							"    revoke execute to user1\n"+
							"    revoke select to user1"
							). setAdmin(true),

					new HelpEntry("describe user acl")
					.addTag(Tag.SECURITY)
					.setAvailableInRuntime(true)
					.setDesc(
							"Describes user Access Control List (ACL). \n"+
							"\n"+
							"Permissions string represents the following rights (left to right):\n"+
							"  'x' - Execute\n"+
							"  's' - Select\n"+
							"  'i' - Insert\n"+
							"  'u' - Update\n"+
							"  'd' - Delete\n"+
							"  'g' - Usage\n"+
							"\n"+
							"NOTE: Minus sign '-' in place of any of these permissions means corresponding\n"+
							"permission revoked from the user (or never granted)."
					)
					.setAlias("describe user")
					.setSyntax(
							"describe user [ { <UserName> | all } ] acl [<Object Name>,...]"
					).setAdmin(true),

					new HelpEntry("current user").addTag(Tag.SECURITY).setAvailableInRuntime(true).setDesc("Returns current session authorization (user).")
					.setSyntax("current user"),

					new HelpEntry("list collections").setAvailableInRuntime(true)
					.setDesc("Returns list of collections in the current or specified dataspace.")
					.setSyntax("list collections [ {at | @} [<DataspaceType>.]<DataspaceName> ] [with system]"),


					new HelpEntry("drop collection").setAvailableInRuntime(true).setDesc("Drops specified collection.")
					.addTag(Tag.DROP)
					.setSyntax("drop collection <Collection Name> [cascade | restrict] [ if exists ]"),

					new HelpEntry("list users").addTag(Tag.SECURITY).setDesc("Returns list of all users.")
					.setSyntax("list users"),

					new HelpEntry("list groups").addTag(Tag.SECURITY).setDesc("Returns list of all groups.")
					.setSyntax("list groups"),

					new HelpEntry("enable event trigger").setAvailableInRuntime(true).setDesc("Enables event trigger.")
					.setSyntax("enable event trigger <Trigger Name>"),

					new HelpEntry("list functions").setAvailableInRuntime(true).setDesc(
							"List all custom functions of the current or specified dataspace.\n" + "If 'all' modifier is specified, then all system functions are returned as well.\n"
									+ "If 'lib' modifier is specified then available function units are returned.")
					.setExamples(
							"list functions all\n" + 
									"list functions attributes")
									.setSyntax("list functions [ { all | attributes | lib } ] [ {at | @} [<DataspaceType>.]<DataspaceName> ]"),

									new HelpEntry("check collection").setAvailableInRuntime(true).setDesc(
											"Performs consistency check of collection and returns info about rows count, broken LOBs, FLOBs and missing/unsynched types if any.\n" + "\n"
													+ "Note: Normalization repairs obsolete objects and removes suspect elements. To\n"
													+ "      save the suspect objects users may CHECK for unique Identity column(s) of an entry or row\n"
													+ "      and manually extract the contents into a different collection for re-processing.\n" + "\n"
													+ "Parameters:\n"
													+ "\n"
													+ "  - lobs/flobs/types                 - displays detailed info about broken LOBs/FLOBs/types\n"
													+ "  - consistency                      - check collection consistency\n"
													+ "  - order by <column> [ asc | desc ] - how to sort duplicate columns, top row from output will be kept, default is DESC - means that most newest row will be kept \n"
													+ "  - consistency force                - resolves consistency problems in collection, by retaining only last row\n"
													+ "  - top <N>                          - displays first N rows with suspect/invalid types, max N is 10000\n"
													+ "  - normalize [obsolete]             - fix obsolete rows\n"
													+ "  - normalize all                    - fix or removes suspect rows, obsolete rows will be fixed, other broken rows will be removed\n"
													+ "\n"
													+ "\n"
													+ "Samples:\n"
													+ "\n"
													+ "Checking SYSLDEF table:\n"
													+ "\n"
													+ "  check collection SYSLDEF consistency order by MODIFIED desc force\n" 
													+ "\n" 
													+ "Normalization:\n"
													+ "\n" 
													+ " Check collection types:\n" 
													+ "   check collection mytable types top 1000\n"
													+ " Check collection types and normalize obsolete:\n" 
													+ "   check collection mytable types top 1000 normalize obsolete\n")
											.setSyntax("check collection <Collection Name> [ { lobs | flobs | types } [ top <N> ] [ normalize [{ obsolete | all }] ] | consistency [order by <column> [ desc | asc ] ] [ force ] ]"),
											
											new HelpEntry("validate flobs").setAvailableInRuntime(true).setDesc(
													"Performs validation of all FLOBs in specified collection(s) and tuple(s) and marks them with corresponding VALID/INVALID status.\n"
													+ "FLOB is invalid if corresponding file doesn't exist.\n"
													+ "\n"
													+ "If VERBOSE flag is specified, then comprehensive information about INVALID flobs will be returned.\n"
													+ "\n"
													+ "NOTE: Because all table rows will be checked command executation can take a long time.")
											.setSyntax("validate flobs (<collection name>[.<column name>], ...) [not empty] [ verbose ]"),
											
											new HelpEntry("invalidate flobs").setAvailableInRuntime(true).setDesc(
													"Invalidates all FLOBs in specified collection(s) and tuple(s) and marks them with corresponding INVALID status.")
											.setSyntax("invalidate flobs (<collection name>[.<column name>], ...)"),
											
											new HelpEntry("check flobs").setAvailableInRuntime(true).setDesc(
													"Performs check of all FLOBs in specified collection or current dataspace and returns count of invalid FLOBs.\n"
													+ "FLOB is invalid if it was invalidated by validate/invalidate flobs command.")
											.setSyntax("check flobs { [(collection1, ...)] | all } [ verbose ]"),
											
											new HelpEntry("check lobs").setAvailableInRuntime(true).setDesc(
													"Performs check of all LOBs and returns broken and not referenced LOBs.")
											.setSyntax("check lobs"),

											
											new HelpEntry("list flobs").setAvailableInRuntime(true).setDesc(
													"Checks and returns comprehensive information about all FLOB locations and references, in dataspadce/collection/node.\n"
													+ "\n"
													+ "Warning: the ALL option will return all FLOB references and may return thousands of rows in the result. Use this command only\n"
													+ "if you are aware of its consequences and have the ability to store the results. For example by redirecting output to a file.\n"
													+ "\n"
													+ "Paramters:\n"
													+ "\n"
													+ "   all          - returns list of all FLOBs in the system\n"
													+ "   with tables  - also returns table column from where FLOB is referenced\n"
													+ "   locations    - returns list of all FLOB locations\n"
													+ "   invalid      - returns list invalid/broken FLOBs\n"
													+ "   unreferenced - returns list unreferenced FLOBs, cannot be specified with dataspace/collection/column")
											.setSyntax("list flobs [ at [<dataspace>].[<collection>].[<tuple name>] ] { { locations | all } [with tables] | [ unreferenced ] [ invalid ] }"),
											
									new HelpEntry("describe collection").setAvailableInRuntime(true).setDesc("Shows metadata of the specified collection.\n"
											+ "Tuple name should be in format <Tuple Name>[.<Sub Element Name>][.<Sub Element Name>]...\n" + "Statistics is only available for snapshots.")
									.setSyntax("describe collection <Collection Name> [ { tuples | tuple <Tuple Name> | indexes | triggers | statistics | meta data [ as json | as xml ] | ddl } ]"),

									new HelpEntry("check function").setAvailableInRuntime(true)
											.setDesc(
													"Performs check of function and tries to recompile the function if there are some errors.\n"
											)
											.setSyntax("check function <Function Name>"),
											
									new HelpEntry("check object").setAvailableInRuntime(true)
											.setDesc(
													"Performs check of function, trigger or actor and tries to recompile it if there are some errors.\n"
											)
											.setSyntax("check object <object name>"),

											new HelpEntry("check file table").setAvailableInRuntime(true)
											.setDesc(
													"Check that file table descriptor is in sync with file table. If not alter of file table is performed to set descriptor from tfcache.\n"
													+ "To alter file table should be unlinked."
											)
											.setSyntax("check file table <File Table Name>"),
											
											new HelpEntry("describe function").setAvailableInRuntime(true).setDesc(
													"Shows pretty printed SQL of the specified function. Definition is default choice. For system functions body and definition are not available.")
											.setSyntax("describe function [lib] <Function Name> { def [ inition ] | signature | body | parameters | doc | properties} [ no comment | no doc ]"),
											
											new HelpEntry("disable event trigger").setAvailableInRuntime(true).setDesc("Disables event trigger.")
											.setSyntax("disable event trigger <Trigger Name>"),
											
											new HelpEntry("drop event trigger").setAvailableInRuntime(true).setDesc("Drops event trigger.")
											.addTag(Tag.DROP)
											.setSyntax("drop event trigger <Trigger Name> [ force ] [ if exists ]"),
											
											new HelpEntry("list triggers").setAvailableInRuntime(true)
											.setDesc("Lists existing dataspace event triggers in current or specified dataspace.")
											.setSyntax("list [ event ] triggers [ {for <Collection Name> | {at | @} [<DataspaceType>.]<DataspaceName> } ]"),
											
											new HelpEntry("describe event trigger").setAvailableInRuntime(true)
											.setDesc("Describes event trigger. By default trigger definition is displayed.")
											.setExamples("describe event trigger TestTrigger")
											.setSyntax("describe event trigger <Trigger Name> { def [ inition ] | body | events | doc | properties } [ no comment | no doc ]"),
											
											new HelpEntry("list event triggers").setAvailableInRuntime(true)
											.setDesc("Returns list of event triggers for specified collection or in current or specified dataspace.")
											.setSyntax("list event triggers [ {for <Collection Name> | {at | @} [<DataspaceType>.]<DataspaceName> } ]"),
											
							new HelpEntry("create source stream").setAvailableInRuntime(true)
							.setDesc(
									"Creates new source stream collection. Parallel degree specifies how many rows are processed\n" +
									"simultaneously and can not be used if row order is important.\n" +
									"When collection implements SourceStreamProvider interface for optimized streaming\n" +
									"(e.g. file table) it is possible to force it to be processed in a generic way \n" +
									"(using an index to iterate thru its rows) by specification of 'with index' statement.\n"+
									"\n"+
									"If source stream created from file descriptor query expression should be a select of all fields from\n" +
									"TYPES ONLY file table constrained by file descriptor. Raise eventId and with index cannot be specified in this case.\n"+
									"\n"+
									"Event for stream state should be of model StreamStateEvent."
							)
							.setSyntax(	
									"create source stream <Stream Name> [ if not exists ] from { table | event | file descriptor} as ( <RPL Query Expression> ) \n" +
									"   raise event on <Event Id> [ at interval <Send Interval> ] \n" +
									"   [ raise stream state event on <Event Id> ] [ with index ] [ parallel degree <Number Of Threads> ]"
							),
							
							new HelpEntry("start source stream").setAvailableInRuntime(true).setDesc("Starts source stream collection.")
							.setSyntax("start source stream <Stream Name>"),
							
							new HelpEntry("stop source stream").setAvailableInRuntime(true).setDesc("Stops source stream collection.")
							.setSyntax("stop source stream <Stream Name>"),
							
							new HelpEntry("suspend source stream").setAvailableInRuntime(true).setDesc("Suspends source stream collection.")
							.setSyntax("suspend source stream <Stream Name>"),
							
							new HelpEntry("resume source stream").setAvailableInRuntime(true).setDesc("Resumes source stream collection.")
							.setSyntax("resume source stream <Stream Name>"),
									
					new HelpEntry("create replication source").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Creates a replication source from the specified collection.\n" +
									"\n" +
									"If replication underlying table is changed, replica will be notified about that eventually in 60 seconds.\n" +
									"Once replica is notified it will try to reattach. Reattach implies source/target collection schema comparison.\n" +
									"\n" +
									"This command should be executed in the node where the source collection resides. Collection name\n" +	
									"can be specified in the format <Dataspace Name>.<Collection Name> to specify the source collection.\n" +
									"Replication source name will be the same as that of the source collection.\n" +
									"\n" +
									"NOTE: By default, replication sources are created in sync mode without rollback on failure. This\n" +
									"      offers the fastest performance with the lowest reliability.\n" +
									"\n" +
									"Replication source raises the following advisories:\n" +
									"\n" +
									"  - advisory.replica.StateChange if replica state has changed\n" +
									"  - advisory.replica.Timeout if response from replica was not received\n" +	
									"  - advisory.replication.Fail if replication unit was failed for SYNC replication without rollback on failure\n" +	
									"  - advisory.replication.Exception if any replication exception occurred\n" +	
									"\n" +
									"Parameters:\n" +
									"\n" +			
									"    async | sync            - specifies whether replication should be performed synchronously.\n" +
									"                              Asynchronous replication makes use of a Replication Queue to hold\n" +
									"                              data in transit.\n" +
									"                              (similar to 2-phase commit) or asynchronously (eventual consistency).\n" +
									"    rollback on failure     - only applicable to SYNC replication mode.  If specified and a failure\n" +
									"                              occurs at the target, the source transaction will be rolled back,\n" +
									"                              similar to how a two-phase commit functions. If not specified a\n" +
									"                              failure at the target will put the replica pair into out-of-sync\n" +
									"                              mode but will not fail the source transaction. Rollback results\n" +
									"                              can be processed by a Replication Rollback Trigger.\n" +
									"    batch size              - specifies size of the statement batch used for ASYNC replication.\n" +
									"    batch interval          - specifies max interval between replication batches in milliseconds,\n" +
									"                              forcing the replication buffer to flush when a timer expires.\n" +
									"    batch error interval    - specifies interval after unsuccessful batch delivery.\n" +			
									"    queue size              - specifies how big a replication queue can become (use B, Kb, Mb or Gb modifier).\n" +
									"    batch timeout           - specifies timeout in milliseconds for one batch to complete. Timeout\n" +
									"                              results can be processed by a Replication Timeout Trigger.\n" +
									"    queue block size        - applies to JOURNAL FILE. The size of the block file used to hold data (use B, Kb, Mb or Gb modifier).\n" +
									"    write buffer size       - write buffer size for JOURNAL FILE based queue (use B, Kb, Mb or Gb modifier).\n" +
									"    write flush delay       - write flush delay for file based queue in milliseconds.\n" +
									"    ru persist              - replication unit persistence model for file based queue (use NONE (default), NIO, RAF)\n" +
									"    publish statistics for  - raises [advisory.replication.source.Metrics] advisory with metrics report\n" +
									"      time window <time>    - publish statistics for every specified time window\n" +
									"      unit window <count>   - publish statistics for every specified unit count\n" +
									""
							)
							.setSyntax(
									"create replication source at <Collection Name> [ if not exists ] [ async | sync ] [ rollback on failure ]\n" +
									"   [ batch size <Batch Size> ] [ batch interval <Batch Interval> ] [ batch error interval <Batch Error Interval> ]  [ batch timeout <timeout> ]\n" +
									"   [ queue size <Queue Size> ] [ queue block size <size> ] [ write buffer size <size> ] [ write flush delay <delay> ] [ ru persist { none | nio | raf } ]\n" +
									"   [ publish statistics for { time window <time> { sec | min | hr | days } | unit window <count> } ]"
							)
							.setExamples(
									"create replication source at Table1 sync"
							),
							
					new HelpEntry("alter replication source").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Alters specified replication source.\n" +
									"\n" +
									"This command can be executed on any node where specified source is visible.\n" +
									SOURCE_NAME_DESCRIPTION
							)
							.setSyntax(
									"alter replication source <Source name> set [ sync | async ] [ rollback on failure | process on failure ]\n" +
									"   [ batch size <Batch Size> ] [ batch interval <Batch Interval> ] [ batch error interval <Batch Error Interval> ] [ batch timeout <timeout> ]" +
								    "    [ queue size <Queue Size> ] [ queue block size <size> ] [ write buffer size <size> ] [ write flush delay <delay> ] [ ru persist { none | nio | raf } ]\n" +
									"   [ publish statistics for { time window <time> { sec | min | hr | days } | unit window <count> } ]" 
							)
							.setExamples(
									"alter replication source MySource1 set async\n"
							),
							
					new HelpEntry("create replication validate trigger").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
					.setDesc(
							"Creates replication validate trigger on the specified replica.\n" +
							"Validation trigger is executed on replica side right before statement execution in target.\n" +
							"Trigger accepts new row data for INSERT, old row data for DELETE and new/old row data for DELETE.\n" +
							"Changes on row data in the trigger will impact result statement. DISCARD command discard current statement\n" +
							"without impact on other statements in the current RU and increases discarded statements count. THROW of exception\n" +
							"rollbacks the current RU.\n"+
							"\n"+
							"This command can be executed on local node only.\n" +
							REPLICA_NAME_DESCRIPTION
					)
					.setSyntax(
							"create replication validate trigger <Trigger Name> [ if not exists ] on <Replica Name>\n" +
							"     before { insert | update | delete }\n" +
							"     [ old data as <identifier> ] [ new data as <identifier> ]\n" +
							"  as\n" +
							"  {\n" +
							"     <RPL Script>\n" +
							"  }\n" +
							"  [enable]"
					)
					.setExamples(
							"create replication validate trigger MyTrigger on MyReplica\n" +
							"     before insert new data as newData\n" +
							"  as\n" +
							"  {\n" +
							"    if (newData.name == null)\n" +
							"       newData.name = 'defaultname';\n" +
							"    if (newData.id == null)\n" +
							"       discard;\n" +		
							"  }\n" +
							"  enable"
					),
					
					new HelpEntry("alter replication validate trigger").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
					.setDesc(
							"Alters existing replication validate trigger.\n" +
							"\n" +
							"This command can be executed on local node only.\n" +
							REPLICA_NAME_DESCRIPTION
					)
					.setSyntax(
							"alter replication validate trigger <Trigger Name> on <Replica Name>\n" +
							"     before { insert | update | delete }\n" +
							"     [ old data as <identifier> ] [ new data as <identifier> ]\n" +
							"  as\n" +
							"  {\n" +
							"     <RPL Script>\n" +
							"  }\n" +
							"  [enable]"
					)
					.setExamples(
							"alter replication validate trigger MyTrigger on MyReplica event scope observable before delete old data as oldData\n" +
							"  as\n" +
							"  {\n" +
							"     if (oldData.id == null)\n" +
							"       discard;\n" +
							"  }  enable"
					),					
					
					new HelpEntry("create replication modify trigger").setAlias("create replication modify trigger").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
					.setDesc(
							"Creates a data transformation trigger on specified replica that lets users modify row data in-flight.\n" +
							"\n" +
							"A MODIFY trigger is executed on the replica side right before statement execution at the target.\n" +
							"It accepts NEW row data for INSERT, OLD row data for DELETE and NEW+OLD row data for UPDATE.\n" +
							"OLD sets of data are used to drive DELETE and UPDATE logic as they are used by the replication\n" +
							"engine to construct targeted WHERE clauses to access specific records.\n" +
							"\n" +
							"SOURCE DATA labels allow users to reference a set of data coming in from the replication source\n" +
							"collection.  OLD and NEW designations refer to before and after images of changing data.  Tuples\n" +
							"or columns are based on the schema of the source collection.  You can access individual elements\n" +
							"using the following syntax:\n" +
							"\n" +
							"NEW SOURCE DATA AS SNEW\n" +
							" \n" +
							"  string name =  SNEW.fname + ' ' + SNEW.lname;\n" +
							"\n" +
							"REPLICA DATA labels reference the buffer that holds data to be applied to the target.  Tuples\n" +
							"or columns are based on the schema of the target collection.  OLD and NEW designations refer to\n" +
							"before and after images used to construct target SQL statement and WHERE clause.  This allows\n" +
							"data to be potentially replicated between collections with disparate schema.\n" +
							"\n" +
							"Declaring a REPLICA reference will result in creation of a new empty tuple set (row) that will be\n" +
							"used to construct the target SQL statement, as well as allocation of memory resources to hold\n" +
							"the transient data. \n" +
							"\n" +
							"If REPLICA label is declared and elements of the REPLICA tuple set are not populated an exception\n" +
							"is written to the error log.\n" +
							"\n" +
							"If REPLICA DATA label is not specified no resource allocation occurs and data are passed to the\n" +
							"replica target unchanged.\n" +
							"\n" +
							"Throwing an exception rollbacks the current replication unit (RU).\n" +
							"\n" +
							"This command can be executed on replica's local node only.\n" +
							"\n" +
							REPLICA_NAME_DESCRIPTION
					)
					.setSyntax(
							"create replication modify trigger <Trigger Name> [ if not exists ] on <Replica Name>\n" +
							"     [ using mapper <Semantic Mapper Name> ]\n" +
							"     [ event scope { inherited | local | observable | global | cluster } ]\n" +
							"     [ old source data as <Identifier> new source data as <Identifier> ] [ old replica data as <Identifier> new replica data as <Identifier> ]\n" +
							"  as\n" +
							"  {\n" +
							"     <RPL Script>\n" +
							"  }\n" +
							"  [enable]"
					)
					.setExamples(
							"create replication modify trigger MyTrigger on MyReplica\n" +
							"     old source data as oldData new source data as newData old replica data as oldReplicaData new replica data as newReplicaData\n" +
							"  as\n" +
							"  {\n" +
							"    if (newData != null) {\n" +
							"      newReplicaData.id = newData.id;\n" +
							"      newReplicaData.fname = newData.fname;\n" +
							"      newReplicsData.fullName = newData.fname + ' ' + newData.lname;\n" +
							"    }\n" +
							"  }\n" +
							"  enable"
					),	

					new HelpEntry("alter replication modify trigger").setAlias("alter replication modify trigger").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
					.setDesc(
							"Alters existing replication modify trigger.\n" +
							"\n" +
							"This command can be executed on replica local node only.\n" +
							"\n" +
							REPLICA_NAME_DESCRIPTION
					)
					.setSyntax(
							"alter replication modify trigger <Trigger Name> on <Replica Name>\n" +
							"     [ using mapper <Semantic Mapper Name> ]\n" +
							"     [ event scope { inherited | local | observable | global | cluster } ]\n" +
							"     [ old source data as <Identifier> ] [ old replica data as <Identifier> ] [ new source data as <Identifier> ] [ new replica data as <Identifier> ]\n" +
							"  as\n" +
							"  {\n" +
							"     <RPL Script>\n" +
							"  }\n" +
							"  [enable]"
					)
					.setExamples(
							"alter replication modify trigger MyTrigger on MyReplica\n" +
							"     old source data as oldData old replica data as oldReplicaData new source data as newData new replica data as newReplicaData\n" +
							"  as\n" +
							"  {\n" +
							"    if (newData != null) {\n" +
							"      newReplicaData.id = newData.id;\n" +
							"      newReplicaData.name = newData.name;\n" +
							"    }\n" +
							"  }\n" +
							"  enable"
					),	
					
					new HelpEntry("create replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Creates a replica for the specified replication source.\n" +
									"\n" +
									"This command should be executed in the node where the replica is going to be created.\n" +
									"If replica underlying table is changed, replica will be moved to INACTIVE state and then will try to reattach.\n" +
									"\n" +
									"Replica name can be specified in format <Dataspace Name>:<Replica Name> to create replica in another dataspace.\n"+
									"Target collection will be created in the same dataspace as replica. Target collection name should be specified without dataspace name.\n" +
									"\n" +
									"If target collection doesn't exist or RENEW is specified the target collection will be created automtically.\n" +
									"But not for all collection type it is poosible to automatilly create the similar collection of the same type.\n" +
									"\n" +
									"List of collection types which can be automatically recreated:\n" +
									"\n" +
									"    table\n" +
									"    map\n" +
									"    event table\n" +
									"    event queue\n" +
									"    audit queue\n" +
									"    process queue\n" +
									"\n" +
									"List of collections which cannot be automatically recreated with the same type:\n" +
									"\n" +
									"    log file table - table\n" +
									"    file table - table\n" +
									"\n" +
									"List of collections which cannot be replicated:\n" +
									"\n" +
									"    function table\n" +
									"    snapshot\n" +
									"    virtual table\n" +
									"    directory table\n" +
									"    semagraph\n" +
									"    view\n" +				
									"\n" +
									"Replication source raises the following advisories:\n" +
									"\n" +
									"  - advisory.replica.StateChange if replica state has changed\n" +
									"  - advisory.replication.Exception if any replication exception occurred\n" +	
									"\n" +
									"Parameters:\n" +
									"    renew                - specifies whether collection needs to be recreated during replication \n"+
									"                           mechanism initialization.\n" +
									"    with materialization - specifies that collection needs to be materialized with existing data\n" +
									"                           from the replication source.\n"+
									"    stop                 - create replica in stopped state.\n" +
									"    suspend              - create replica in suspended state.\n" +
									"    retry count <count>  - specifies amount of retries which will be done by replication source for failed replication batch before\n" +
									"                           putting replica to SUSPEND state. Default value is -1.\n" +
									"                           For ASYNC replicas -1 means retry forever, 0 means don't retry.\n" +
									"                           For SYNC replicas -1 and 0 means don't retry.\n" +
									"    on update            - specifies the way UPDATE statements are processed\n" +
									"                             'update' means as usual UPDATE statement.\n" +
									"                             'upsert' means as pair of DELETE and INSERT statements.\n" +
									"                           default value is UPSERT.\n" +
									"    ignore on fail       - specifies to ignore UPDATE/DELETE/INSERT statements which returned zero update count or error\n" +
									"                            - default(if no one specified) value is delete\n" +
									"                            - (none) - don't ignore errors\n" +
									"                            - (update) - ignore only UPDATE errors\n" +
									"    primary key          - defines columns that will be considered as primary key on target. It means that WHERE clauses\n" +
									"                           for DELETE UPDATE statements will be based on this columns. User defined primary key overrides real primary key.\n" +
									"    publish statistics for  - raises [advisory.replication.replica.Metrics] advisory with metrics report\n" +
									"      time window <time>    - publish statistics for every specified time window\n" +
									"      batch window <count>  - publish statistics for every specified batch count\n" +
									""
							)
							.setSyntax(
									"create replica <Replica Name> [ if not exists ] for <Fully Qualified Source Name> at <Target Collection Name>\n" +
									"   [ renew ] [ with materialization ] [ stop ] [ suspend ] [ retry count <count> ]\n" +
									"   [ on update { upsert | update } ] [ ignore on fail ( { update | delete | insert | none}, ...) ]\n" +
									"   [ primary [replication] key (<column name>, ...) ]\n" +
									"   [ publish statistics for { time window <time> { sec | min | hr | days } | batch window <count> } ]"
							)
							.setExamples(
									"create replica Replica1 for [SourceTable1] at Table2\n" +
									"create replica Replica1 for [RemoteNode://TSPACE.TestTspace1:SourceTable1] at Table2"
							),
							
					new HelpEntry("alter replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Alters existing replica.\n" +
									"\n" +
									"This command can be executed on any node where specified replica is visible.\n" +
									REPLICA_NAME_DESCRIPTION
							)
							.setSyntax(
									"alter replica <Replica Name> set \n" +
									"   [ replication id <replication id> ]\n" +
									"   [ retry count <count> ] [ on update { upsert | update } ] [ ignore on fail ( { update | delete | insert | none}, ...) ]\n" +
									"   [ primary [replication] key (<column name>, ...) ]\n" +
									"   [ publish statistics for { time window <time> { sec | min | hr | days } | batch window <count> } ]"
							)
							.setExamples(
									"alter replica Replica1 set retry count 10"
							),
							
							new HelpEntry("skip current unit for replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Skips current unit for the specified replica.\n" +
									"\n" +
									"This command can be executed on any node where specified replica is visible.\n" +
									REPLICA_NAME_DESCRIPTION
							)
							.setSyntax(
									"skip current unit for <Replica Name>"
							)
							.setExamples(
									"skip current unit for Replica1"
							),							

					new HelpEntry("create replication pair").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Creates a replication pair - source and replica.\n" +
									"\n" +
									"This command should be executed in the node where the source and the replica are going to be created.\n" +
									"Source and replica names can be specified in format <Dataspace Name>:<Source/Replica Name> to create source and replica in another dataspace.\n"+		
									"Target collection will be created in the same dataspace as replica. Its name should be specified without dataspace name.\n" +
									"Parameters:\n" +
									"    async | sync         - specifies whether replication should be performed synchronously \n" +
									"                           (like two-phase commit) or asynchronously (with eventual consistency).\n" +
									"    renew                - specifies whether collection needs to be recreated during replication \n"+
									"                           mechanism initialization.\n" +
									"    with materialization - specifies that collection needs to be materialized with existing data\n" +
									"                           from the replication source. This option is a placeholder, it is not implemented yet."

							)
							.setSyntax(
									"create replication pair source at <Source Name> [ async | sync ] [ rollback on failure ]\n" +
									"    and replica <Replica Name> at <Target Collection Name>\n" +
									"       [ renew] [ with materialization ]"
							)
							.setExamples(
									"create replication pair source at Table1 and replica Replica1 at Table2"
							),
							
					new HelpEntry("drop replication source").setAvailableInRuntime(true).addTag(Tag.REPLICATION).addTag(Tag.DROP)
							.setDesc(
									"Drops specified replication source.\n" +
									"\n" +
									"This command should be executed in the node where the source is located.\n" +
									"Source name can be specified in format [<Dataspace Name>]:<Source Name>.\n" +
									"Source should not be paired with any replica or 'force' flag should be specified."
							)
							.setSyntax(
									"drop replication source <Source Name> [ force ] [ if exists ]"
							)
							.setExamples(
									"drop replication source Table1"
							),
							
					new HelpEntry("drop replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION).addTag(Tag.DROP)
							.setDesc(
									"Drops specified replica.\n" +
									"\n" +
									"This command should be executed in the node where the replica is located.\n" +
									"Replica name can be specified in format [<Dataspace Name>]:<Replica Name>.\n"
							)
							.setSyntax(
									"drop replica <Replica Name> [ if exists ]"
							)
							.setExamples(
									"drop replica Replica1"
							),			
							
					new HelpEntry("suspend replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Suspends specified replica. Suspended replica is connected to source but source will not send data to suspended replica.\n" +
									"\n" +
									"This command can be executed on any node where specified replica is visible.\n" +
									REPLICA_NAME_DESCRIPTION
							)
							.setSyntax(
									"suspend replica <Replica Name>"
							)
							.setExamples(
									"suspend replica Replica1\n" +
									"suspend replica [RemoteNode://TSPACE.TestTspace1:RemoteReplica1]"
							),					
							
					new HelpEntry("resume replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Resumes specified replica.\n" + 
									"\n" +
									"This command can be executed on any node where specified replica is visible.\n" +
									REPLICA_NAME_DESCRIPTION
							)
							.setSyntax(
									"resume replica <Replica Name>"
							)
							.setExamples(
									"resume replica Replica1\n" + 
									"resume replica [RemoteNode://TSPACE.TestTspace1:RemoteReplica1]"

							),	
							
					new HelpEntry("stop replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Stops specified replica. All resources which were allocated for replica(on source as well) are freed for stopped replica.\n" + 
									"\n" +
									"This command can be executed on any node where specified replica is visible.\n" +
									REPLICA_NAME_DESCRIPTION
							)
							.setSyntax(
									"stop replica <Replica Name>"
							)
							.setExamples(
									"stop replica Replica1\n" + 
									"stop replica [RemoteNode://TSPACE.TestTspace1:RemoteReplica1]"
							),		
							
					new HelpEntry("start replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Starts specified replica and makes it visible to source.\n" +
									"\n" +
									"This command can be executed on any node where specified replica is visible.\n" +
									REPLICA_NAME_DESCRIPTION
							)
							.setSyntax(
									"start replica <Replica Name>"
							)
							.setExamples(
									"start replica Replica1\n" + 
									"stop replica [RemoteNode://TSPACE.TestTspace1:RemoteReplica1]"
							),											
							
					new HelpEntry("evict replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Evicts specified replica from specified replication source.\n" +		
									"Also deletes not processed transactions by this replica from replication queue. This deletion can take some time.\n" +
									"Once replica is evicted from source it will not be able to join and pair with this source again.\n" +
									"\n" +
									"This command can be executed on any node where specified source is visible."
							)
							.setSyntax(
									"evict replica <Replica FQN> from <Replication Source Name>"
							)
							.setExamples(
									"evict replica [RemoteNode://TSPACE.TestTspace1:RemoteReplica1] from Source1\n" +
									"evict replica [RemoteNode://TSPACE.TestTspace1:RemoteReplica1] from [RemoteNode://TSPACE.TestTspace1:RemoteSource1]\n"
							),										
														

					new HelpEntry("enable replication source").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Enables specified replication source.\n" +
									"\n" +
									"This command can be executed on any node where specified source is visible.\n" +		
									SOURCE_NAME_DESCRIPTION
							)
							.setSyntax(
									"enable replication source <Source name>"
							)
							.setExamples(
									"enable replication source MySource1\n" +	
									"enable replication source  [RemoteNode://TSPACE.TestTspace1:RemoteSource1]\n"
							),							
							
					new HelpEntry("disable replication source").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Disables specified replication source.\n" +
									"\n" +
									"This command can be executed on any node where specified source is visible.\n" +		
									SOURCE_NAME_DESCRIPTION
							)
							.setSyntax(
									"disable replication source <Source name>"
							)
							.setExamples(
									"disable replication source MySource\n" +	
									"disable replication source  [RemoteNode://TSPACE.TestTspace1:RemoteSource1]\n"
							),										
							
					new HelpEntry("reset replication source metrics").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Resets replication source metrics.\n" +
									"\n" +
									"This command can be executed on any node where specified source is visible.\n" +		
									SOURCE_NAME_DESCRIPTION
							)
							.setSyntax(
									"reset replication source metrics <Source name>"
							)
							.setExamples(
									"reset replication source metrics MySource1\n" +	
									"reset replication source metrics [RemoteNode://TSPACE.TestTspace1:RemoteSource1]\n"
							),											
													
					new HelpEntry("materialize replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Materializes replica from its source. Append parameter specifies\n" +
									"whether the target collection will be truncated before materialization\n" +
									"or the data from the source will be appended to existing data in the \n" +
									"target collection. Copies all the data from source collection to target collection.\n" +
									"\n" +
									"This command can be executed on any node where specified replica is visible.\n" +
									REPLICA_NAME_DESCRIPTION
							)
							.setSyntax(
									"materialize replica <Replica Name> [ append ]"
							),
							
					new HelpEntry("reset replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Resets replication ID on replica to be the same as on source. No data transfer or data update performed. Replica should be not stopped and not suspended.\n" +
									"If metrics modifier is specified reset of replica metrics is only performed.\n" +
									"\n" +
									"This command can be executed on any node where specified replica is visible.\n" +
									REPLICA_NAME_DESCRIPTION
							)
							.setSyntax(
									"reset replica <Replica Name> [metrics]"
							),
							
					new HelpEntry("list replication sources").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Lists all replication sources in the current or specified dataspace."
							)
							.setSyntax(
									"list replication sources [ {at | @} [<DataspaceType>.]<DataspaceName> ]"
							),
							
					new HelpEntry("list replication queues").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Lists all replication queues in the current or specified dataspace."
							)
							.setSyntax(
									"list replication queues [ {at | @} [<DataspaceType>.]<DataspaceName> ]"
							),
							
					new HelpEntry("list replicas").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Lists all replicas in the current or specified dataspace."
							)
							.setSyntax(
									"list replicas [ {at | @} [<DataspaceType>.]<DataspaceName> ]"
							),												

					new HelpEntry("describe replication source").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Shows metadata for the specified replication source.\n" +
									"\n" +
									"This command can be executed on any node where specified source is visible.\n" +
									SOURCE_NAME_DESCRIPTION
							)
							.setSyntax(
									"describe replication source <Source Name> [ metrics ]"
							),		

					new HelpEntry("describe replication queue").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Shows metadata for the specified replication queue.\n" +
									"\n" +
									REPLICATION_QUEUE_NAME_DESCRIPTION + 
									"\n" + 
									"\n" + 
									SOURCE_NAME_DESCRIPTION
							)
							.setSyntax(
									"describe replication queue { <Queue Name> | for <Source Name> }"
							),
							
					new HelpEntry("describe replica").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Shows metadata for the specified replica.\n" +
									"nThis command can be executed on any node where specified replica is visible.\n" +
									REPLICA_NAME_DESCRIPTION
							)
							.setSyntax(
									"describe replica <Replica Name> [ { metrics [full] | last replication unit | state ]"
							),																		

					new HelpEntry("get replication flow").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
							.setDesc(
									"Returns replication flow for specified replication source or replication metrics for specified replica.\n" +
									"\n" +
									"This command can be executed on any node where specified source is visible.\n" +
									SOURCE_NAME_DESCRIPTION
							)
							.setSyntax(
									"get replication flow [ metrics ] { at <Source Name> | at replica <Replica Name> } [ with metrics ] [ as json | as xml ]"
							),
							
					new HelpEntry("get function list")
							.setAvailableInRuntime(true)
							.setDesc(
									"Returns function list in the current or specified dataspace.\n" +
									"If 'full' modifier is specified then result contains also definition and description.\n" +
									"To filter function by type use 'system', 'user', 'all' modifiers.\n" +
									"To filter function by group specify a group name. There are available group name values: \n" +
									"TEXT, ARITHMETIC, DATE, FORMAT, FILE, SYSTEM, OTHER"
							)
							.setSyntax(
									"get function list {parameters | full} [{ system | user | all }] [group <Group Name>] [at [<Dataspace Type>.]<Dataspace Name>]] [as json | as xml]"
							),		
							
					new HelpEntry("create domain").setAvailableInRuntime(true).setDesc(
							"Creates new data domain.").setExamples(
									"create domain Employee as other check ( value is not null and\n" +
									"   isType( value, 'Employee' ) )"
							)
							.setSyntax(
									"create domain <Domain Name> as <Predefined Type>\n" +
									"   [ <Default Clause> ] [ <Domain Constraint> ]"),		
									
					new HelpEntry("alter domain").setAvailableInRuntime(true).setDesc("Alters existing data domain.")
							.setExamples(
									"alter domain Employee add check (isType(value,'Employee'))"
							)
							.setSyntax(
									"alter domain <Domain Name> { set default <DefaultClause> | drop default |\n" +
									"   add [ constraint ] <Domain Constraint> | drop constraint <Constraint Name>}"),			
									
					new HelpEntry("drop domain").setAvailableInRuntime(true).addTag(Tag.DROP).setDesc("Drops existing data domain.\n" +
									"If 'cascade' modifier is specified, it works differently from most other\n" +
									"objects. If a table features a column of the specified DOMAIN, the column\n" +
									"survives and inherits the DEFAULT CLAUSE, and the CHECK CONSTRAINT of the DOMAIN")
									.setExamples(
									"drop domain Employee"
							)
							.setSyntax(
									"drop domain <Domain Name> [ cascade ] [ if exists ]"
							),
							
					new HelpEntry("list domains").setAvailableInRuntime(true).setDesc(
							"Lists existing data type domains. If 'ALL' keyword specified, \n" +
							"then system domains are listed along with user defined ones.")
							.setExamples(
									"list domains (all)"
							)
							.setSyntax(
									"list domains [ ( all ) ]"),
									
					new HelpEntry("describe domain").setAvailableInRuntime(true).setDesc(
							"Describes existing data type domain.")
							.setExamples(
									"describe domain DataEvent"
							)
							.setSyntax(
									"describe domain <Domain Name>"),
									
					new HelpEntry("check types").setAvailableInRuntime(true).setDesc(
							"Performs check that all values in collections references to existing java types.")
							.setExamples(
									"check types"
							)
							.setSyntax(
									"check types"
							),
					new HelpEntry("list objects").setAvailableInRuntime(true).setDesc(
									"Returns list of all collections, actors, triggers, functions and sequences with their states in current or specified dataspace.")
									.setExamples(
											"list objects"
									)
									.setSyntax(
											"list objects [ {at | @} [<DataspaceType>.]<DataspaceName> ]"
									),

					new HelpEntry("list references to")
							.setAvailableInRuntime(true)
							.setDesc(
									"Returns list references to specified object."
							)
							.setExamples(
									"list references to type Employee"
							)
							.setSyntax(
									"list references to {type | collection | table | map | function | actor | trigger} <Object Name>"
							),
													
					new HelpEntry("create function")
							.setAvailableInRuntime(true)
							.setDesc(
									"Creates new function.\n" +
									"\n" +
									"Javadoc can be defined anywhere in command, preferable at the beginning and should be enclosed in /** and */.\n" +
									"Javadoc extends standard html tags with the following tags:\n\n" +
									"   Links:\n" +
									"      {@link type#<typename>}                                               - Link to semantic type with specified name.\n" +
									"      {@link prototype#<eventId>}                                           - Link to event prototype with specified eventId.\n" +
									"      {@link service#<ServiceType>.<ServiceName>}                           - Link to service with specified type and name.\n" +
									"      {@link handler#<ServiceType>.<ServiceName>.<HandlerName>}             - Link to service event handler with specified type and name.\n" +
									"      {@link collection#[<DataspaceType>].<DataspaceName>.<CollectionName>} - Link to collection in specified dataspace. Default dataspace type is TSPACE.\n" +
									"      {@link function#[<DataspaceType>].<DataspaceName>.<FunctionName>}     - Link to function in specified dataspace. Default dataspace type is TSPACE.\n" +
									"\n" +
									"   Code tag:\n" +
									"      {@code <some code>} - Formats specified code with specific font.\n" +
									"\n" +
									"   Tags, in order they will be in result html:\n" +
									
									"      @author <authors>              - Authors in javadoc style.\n" + 
									"      @version <version>             - Version in javadoc style.\n" +
									"      @copyright <copyright>         - Copyright in javadoc style.\n" +
									"      @since <since version or date> - Since in javadoc style.\n" +
									"      @see <link>                    - See also in javadoc style.\n" +
									"      @anytag <any text>             - Any tag.\n" +
									"      @raises <events>               - Raises events.\n" +
									"      @todo <what todo>              - Todo.\n" +
									"\n" +
									"    NOTE: Tags should be located at the end of javadoc. One tag ends where another tag starts.\n"
							)
							.setExamples(
									"create function anHourBeforeMax (e integer)\n" +
									"  returns timestamp\n" +
									"  specific anHourBeforeMaxWithInt\n" +
									"  as\n" +
									"     return (select max(EventTime) from atable WHERE EventType = e) - 1 hour\n" +
									"\n" +
									"create function getTransientTable()\n" +
									"  returns table(id int, name string)\n" +
									"as\n" +
									"{\n" +
									"   transient table T1(id int, name string);\n" +
									"   \n" +
									"   insert into T1 values(1, 'First');\n" +
									"   insert into T1 values(2, 'Second');\n" +
									"   insert into T1 values(3, 'Third');\n" +
									"   \n" +
									"   return T1;\n" +
									"}\n" +
									"\n" +
									"create function getTransientMap()\n" +
									"  returns map(int, string)\n" +
									"as\n" +
									"{\n" +
									"   transient map M1(int,string);\n" +
									"   \n" +
									"   M1.put(1, 'First');\n" +
									"   M1.put(2, 'Second');\n" +
									"   M1.put(3, 'Third');\n" +
									"   \n" +
									"   return M1;\n" +
									"}\n" +
									"\n" +
									"create function getTransientQueue()\n" +
									"  returns queue(string)\n" +
									"as\n" +
									"{\n" +
									"   transient queue Q1(string);\n" +
									"   \n" +
									"   Q1.add('First');\n" +
									"   Q1.add('Second');\n" +
									"   Q1.add('Third');\n" +
									"   \n" +
									"   return Q1;\n" +
									"}"
							)
							.setSyntax(
									"create function <Function Name> ( [ [ { in | out | inout } ] <Tuple Name> <Data Type> ],... ) [ if not exists ]\n" +
									"  returns { <Data Type> | table(<Table Definition>) | map(<Key Type>, <Value Type>) | queue(<Data Type>) }\n" +
									"  [ specific <Specific Name> ]\n" +
									"as \n" +
									"  {\n" +
									"      <RPL script>\n" +
									"      return { NULL | <Value Expression> };\n" +
									"  }"
							),
														
					new HelpEntry("alter function").setAvailableInRuntime(true).setDesc("Alters existing function.")
							.setExamples(
									"alter function childArrOne as\n" +
									"{\n" +
									"  declare idList integer array default array[];\n" +
									"  forLoop:\n" +
									"     for select id from ptree where pid = p_pid do\n" +
									"        set idList[cardinality(id_list) + 1] = id;\n" +
									"        set idList = idList || child_arr(id);\n" +
									"     end for forLoop;\n" +
									"  return idList;\n" +
									"}"
							)
							.setSyntax(
									"alter function <Function Name> [ body ] as <Function Body>"
							),						
	
					new HelpEntry("drop function").setAvailableInRuntime(true).addTag(Tag.DROP).setDesc("Drops existing function.")
							.setExamples(
									"drop function childArrOne"
							)
							.setSyntax(
									"drop function <Function Name> [ cascade | force ] [ if exists ]"
							),						
					
					
					new HelpEntry("create aggregate function").setAvailableInRuntime(true).setDesc("Creates new aggregate function.\n" +
							"Parameters" +
							"List should comply with the following template:\n" +
							"( [IN] <ParameterName> <ParameterType>,[IN] <ParamName> BOOLEAN,  \n" +
							"  INOUT <ParameterName> <ParameterType>, INOUT <ParameterName> <ParameterType> )")
										.setExamples(
											"create aggregate function udavg(in x integer, in flag boolean,\n" +
											"  inout addup bigint, inout counter int)\n" +
											"  returns integer\n" +
											"{\n" +
											"  if flag then\n" +
											"     return addup / counter;\n" +
											"  else\n" +
											"     set counter = coalesce(counter, 0) + 1;\n" +
											"     set addup = coalesce(addup, 0) || coalesce(x, 0);\n" +
											"     return null;\n" +
											"  end if;\n" +
											"}"
									)
									.setSyntax(
											"create aggregate function <Function Name> ( [ in ]  <Tuple Name> <Data Type>, [IN] <Tuple Name> boolean,  \n" +
											"                                           inout <Tuple Name> <Data Type>, inout <Tuple Name> <Data Type> )\n" +
											" [ if not exists ]\n" +
											"  returns <Data Type>\n" +
											"  [ specific <Specific Name> ]\n" +
											"  [ { deterministic | not deterministic } ]\n" +
											"  as\n" +
											"  {\n" +
											"      <RPL Script>\n" +
											"      return { NULL | < ValueExpression > };\n" +
											"  }"
											),
									
					new HelpEntry("create timer").setAvailableInRuntime(true).addTag(Tag.TIMER).setDesc("Creates new timer. Map can contain key-value pairs which are added to\n" +
							"raised MapEvent for this timer making it possible to filter these\n" +
							"events using selector.\n" +
							"Interval should be greater than 0. Repeat count less or equals 0 means repeat infinetelly, default value is 1.")
									.setExamples(
									"create timer QueuePurge for interval 5000 repeat 5 times group AppTimers"
							)
							.setSyntax(
									"create timer <TimerName> [ if not exists ] for interval <Interval> { ms | sec | min | hr } \n" +
									"   [ repeat <RepeatCount> times ] [ group <Timer Group> ]\n" +
									"       [ map(<Key 1>='<Value 1>', <Key 2>='<Value 2>',...) ]"
									),
					
					new HelpEntry("alter timer").setAvailableInRuntime(true).addTag(Tag.TIMER).setDesc("Alters existing timer.")
							.setExamples(
									"alter timer QueuePurge interval 10000 repeat 10 times"
							)
							.setSyntax(
									"alter timer <TimerName> [interval <Interval> { ms | sec | min | hr }] \n" +
									"   [ repeat <RepeatCount> times ] [ group <Timer Group> ]\n" +
									"       [ map(<Key 1>=<Value 1>, <Key 2>=<Value 2>,...) ]"
									),
					
					new HelpEntry("drop timer").setAvailableInRuntime(true).addTag(Tag.TIMER).addTag(Tag.DROP).setDesc("Drops existing timer.")
							.setExamples(
									"drop timer QueuePurge"
							)
							.setSyntax(
									"drop timer <Timer Name> [ if exists ]"
									),
									
					new HelpEntry("start timer").setAvailableInRuntime(true).addTag(Tag.TIMER).setDesc("Starts existing timer.")
							.setExamples(
									"start timer QueuePurge"
							)
							.setSyntax(
									"start timer <Timer Name>"
									),
									
					new HelpEntry("stop timer").setAvailableInRuntime(true).addTag(Tag.TIMER).setDesc("Stops existing timer.")
							.setExamples(
									"stop timer QueuePurge"
							)
							.setSyntax(
									"stop timer <Timer Name>"
									),
									
					new HelpEntry("suspend timer").setAvailableInRuntime(true).addTag(Tag.TIMER).setDesc("Suspends existing timer.")
							.setExamples(
									"suspend timer QueuePurge"
							)
							.setSyntax(
									"suspend timer <Timer Name>"
									),
									
					new HelpEntry("resume timer").setAvailableInRuntime(true).addTag(Tag.TIMER).setDesc("Resumes existing timer.")
							.setExamples(
									"resume timer QueuePurge"
							)
							.setSyntax(
									"resume timer <Timer Name>"
									),
									
					new HelpEntry("cancel timer").setAvailableInRuntime(true).addTag(Tag.TIMER).setDesc("Cancels existing timer. If the timer is repeating, the expiration\n" +
							"interval is reset and the repeat cycle begins again.")
							.setExamples(
									"cancel timer QueuePurge"
							)
							.setSyntax(
									"cancel timer <Timer Name>"
									),
									
					new HelpEntry("reset timer").setAvailableInRuntime(true).addTag(Tag.TIMER).setDesc("Resets the timer to its initial state and starts countdown again.")
							.setExamples(
									"reset timer QueuePurge"
							)
							.setSyntax(
									"reset timer <Timer Name>"
									),
									
					new HelpEntry("list timers").setAvailableInRuntime(true).addTag(Tag.TIMER).setDesc("Lists timers in current or specified dataspace.")
							.setExamples(
									"list timers"
							)
							.setSyntax(
									"list timers [ {at | @} [<DataspaceType>.]<DataspaceName> ]"
									),						

					new HelpEntry("describe timer").addTag(Tag.TIMER).setAvailableInRuntime(true).setDesc("Describes existing timer.")															
							.setExamples(
									"describe timer QueuePurge"
							)
							.setSyntax(
									"describe timer <Timer Name>"
									),															
											
					new HelpEntry("set collection").setAvailableInRuntime(true)
							.setDesc("Allows to change collection memory model and read only/read write flags.")
							.setExamples(
									"set collection TestCollection memory model LOGGED\n" + 
									"set collection TestCollection read only\n" +
									"set collection TestCollection read write"
							)
							.setSyntax(
									"set collection <Collection Name> { memory model { memory | logged | persistent } | { read only | read write } }"
									),
									
									
					new HelpEntry("dump dataspace").addTag(Tag.DUMP).addTag(Tag.DATASPACE).setAvailableInRuntime(true).setDesc(
							"Dumps content of the specified dataspace into file.")
							.setSyntax("dump dataspace <DataspaceName> to '<DumpFile>[.gz]' [compress] [ password '<Password>' ] [ no data ] [ verbose ] [ ignore (errors) ]\n" +
									"   [ { include | exclude } ( { * | collections | functions | actors | servers | triggers | views | sequences | timers | textindexes |" +
									"            packages | types | event prototypes | client factories | db factories | file descriptors | flobs | deps } ) ] \n" +
									"   [ packages (<type>.<name>,...) ) ] [ with wait ]")
							.setExamples(
									"dump dataspace TestDataspace to 'c:/Alvitra/dumps/TestDs.dmp'\n" +
											"dump dataspace TestDataspace to 'c:/Alvitra/dumps/TestDs.dmp' packages(sdo.UserPkg) verbose")
							.setInitialVersion("3.6 Build 18"),
									
					new HelpEntry("dump collection").addTag(Tag.DUMP).setAvailableInRuntime(true).setDesc(
							"Dumps content of the specified collection into file.\n" + dropboxHelp("DumpFile")).setSyntax(
									"dump collection <CollectionName> to '<DumpFile>[.gz]' [ compress ] [ password '<Password>' ] [ no data ] [ verbose ] [ ignore (errors) ]\n" +
											"   [ { include | exclude } (triggers) ] [ packages (<type>.<name>,...) ) ]\n" +
											"   [ with wait ]")
									.setExamples(
											"dump collection TestTable to 'c:/Alvitra/dumps/TestTable.dmp'\n" +
													"dump collection TestTable to 'c:/Alvitra/dumps/TestTable.dmp' packages(sdo.UserPkg) verbose")
													.setInitialVersion("3.6 Build 18"),
											
					new HelpEntry("load dataspace").addTag(Tag.DUMP).addTag(Tag.DATASPACE).setAvailableInRuntime(true).setDesc(
							"Loads content of entire dataspace from the dump file.\n" 
							+ "Parameters:\n\n"
							+"    - ignore errors       - ignore all errors during load\n"
							+"    - ignore dependencies - don't fail if function/trigger/actor references to not existing objects in another dataspace\n"
							+ dropboxHelp("DumpFile")).setSyntax(
									"load dataspace <DataspaceName> from '<DumpFile>[.gz]' [ ignore (errors, dependencies) ] [ password <Password>] [ no data ] [ verbose ]\n" +
									"   [ { include | exclude } ( { * | collections | functions | actors | servers | triggers | views | sequences | timers | textindexes |" + 
									"            packages [global { true | false}] | types | event prototypes | client factories | db factories | file descriptors | flobs | deps } ) ] \n" +
									"   [ as { merge | new } ] [ with wait ]")
									.setExamples(
											"load dataspace TestDataspace from 'c:/Alvitra/dumps/TestDs.dmp'")
											.setInitialVersion("3.6 Build 18"),	

					new HelpEntry("load collection").addTag(Tag.DUMP).setAvailableInRuntime(true).setDesc(
							"Loads the contents of specified collection from a dump file. A dump file location can also \n" +
							"point to a DropBox abstraction using a standard URL scheme.\n" +
							"\n" +
							"    dropbox://<dropbox name>/<drop box resource path>\n" +
							"\n" +
							"for example:\n" +
							"\n" +
							"    dropbox://BobsBox/root/big_document.txt"
									).setSyntax(
											"load collection <CollectionName> from '<DumpFile>[.gz]' [ ignore (errors, dependencies, flobs) ] [password '<Password>'] [ no data ] [verbose]\n" +
											"   [ { include | exclude } (triggers) ] \n" +
											"   [ as { merge | replace with truncate| new [{ memory | logged | persistent }] [<NewCollectionName>]} ] \n" +
											"   [ with wait ]")
											.setExamples(
													"load collection Users from 'c:/Alvitra/dumps/TestTable.dmp' as new\n" +
															"load collection Users from 'c:/Alvitra/dumps/users.dmp' ignore ( errors ) exclude triggers\n" +
															"load collection Users from 'dropbox://BobsBox/root/users.dmp'\n" +
															"load collection Users from 'dropbox://BobsBox/root/users.dmp' as replace with truncate \n" +
															"load collection Users from 'dropbox://BobsBox/root/users.dmp' verbose as new memory NewUsers")
															.setInitialVersion("3.6 Build 18"),
													
					new HelpEntry("load replication queue").addTag(Tag.DUMP).setAvailableInRuntime(true).setDesc(
							"Loads a dump file into an active Replication Queue.\n" +
									"\n" +
									"The file must be in a delimited format as specified by the configuration parameters. Each\n" +
									"record must have a matching number of elements as those defined by the Replication Source of\n"+
									"the specified Replication Queue.  Otherwise an Element Mismatch exception will be thrown.\n" +
									"\n" +
									"Before this command can be run the Replication Source must be Disabled to avoid collision\n" +
									"between active data streams and new file content.  File contents loaded into the Replication\n" +
									"Queue will be immediately delivered to any active Replicas.  For better control it is\n" +
									"recommended that Replica data deliver be suspended until the load operation completes.\n" +
									"If 'metaset' option is specified it's supposed the dump file will have journal file table format.\n" +
									"'No metaset as' option requires operation parameter specification (insert or delete)\n"
									+ dropboxHelp("DumpFile")).setSyntax(
											"load replication queue <ReplicationQueue> from '<DumpFile>' \n" +
													"[format (delimiter '<delimiter>', quote '<symbol>', quote_escape '<symbol>', date '<mask>', sqldate '<mask>', sqltimestamp '<mask>')] \n" +
													"[ru size <size>] [ { metaset | no metaset as } [insert][, update][, delete] ]")
											.setExamples(
													"load replication queue TestReplicationQueue from 'c:/Alvitra/dumps/ReplicationQueue.dmp' \n" +
															"format (delimiter '||', sqltimestamp 'MMM dd yyyy hh:mm:ss:SSSa') ru size 50"),
											
					new HelpEntry("dump replication queue").addTag(Tag.DUMP).setAvailableInRuntime(true).setDesc(
							"Dumps data from replication queue to the file.\n"
									+ dropboxHelp("DumpFile")).setSyntax(
											"dump replication queue TestReplicationQueue to '<DumpFile>' [ { metaset | no metaset } [insert][, update][, delete] ]\n" +
													"[format (delimiter '<delimiter>', quote '<symbol>', quote_escape '<symbol>', date '<mask>', sqldate '<mask>', sqltimestamp '<mask>')] \n")
											.setExamples(
													"dump replication queue TestReplicationQueue to 'c:/Alvitra/dumps/ReplicationQueue.dmp' no metaset insert"),
													
					new HelpEntry("compare dataspace").addTag(Tag.DUMP).addTag(Tag.DATASPACE).setAvailableInRuntime(true).setDesc(
							"Compares specified target dataspace to specified source dump.").setSyntax(
									"compare dataspace <DataspaceName> to dump '<DumpFile>[.gz]' [password '<Password>'] [verbose]")
									.setExamples(
											"compare dataspace TestDataspace to dump 'c:/Alvitra/dumps/TestDs.dmp'")
											.setInitialVersion("3.8 Build 43"),
											
					new HelpEntry("retry recovery").setAvailableInRuntime(true).setDesc(
							"Retries a statement from recovery errors table (a statement from recovery\n" +
							"log which failed during recovery log processing). If statement is not \n" +
							"specified, all statements are retried. \n" +
							"Failed statements from recovery log can be seen by executing the 'show recovery'\n" +
							"operation.").setSyntax(
							"retry recovery [ { statement <Statement Id> | where <Statement Selection Condition> } ]")
							.setExamples("retry recovery statement 12"),
							
					new HelpEntry("discard recovery").setAvailableInRuntime(true).setDesc(
							"Discards a statement from recovery errors table (a statement from recovery\n" +
							"log which failed during recovery log processing). If statement is not \n" +
							"specified, all statements are discarded and dataspace store SUSPECT\n" +
							"state is reset to ONLINE.\n" +
							"Failed statements from recovery log can be seen by executing the 'show recovery'\n" +
							"operation.").setSyntax(
							"discard recovery [ { statement <Statement Id> | where <Statement Select Condition> } ]")
							.setExamples("discard recovery statement 12"),
							
					new HelpEntry("alter recovery").setAvailableInRuntime(true).setDesc(
							"Updates a statement (or statements) from recovery errors table (a statement \n" +
							"from recovery log which failed during recovery log processing). \n" +
							"Failed statements from recovery log can be seen by executing the 'show recovery'\n" +
							"operation.").setSyntax(
							"alter recovery [ statement <StatementId> ] \n" +
							"   set STATEMENT = <Expression> [,DATASPACE = <Expression>]\n" +
							"      [where <StatementSelectionCondition>]")
							.setExamples("alter recovery set DATASPACE=replace(DATASPACE, 'SDS', 'TEST') " +
							"  where STATEMENT like '%CREATE%'"),
							
					new HelpEntry("show recovery").setAvailableInRuntime(true).setDesc(
							"Shows a statement (or statements) from recovery errors table (a statement \n" +
							"from recovery log which failed during recovery log processing). ").setSyntax(
							"show recovery [ { statement <StatementId> | where <StatementSelectionCondition> } ]")
							.setExamples("show recovery where STATEMENT like '%CREATE%'"),
							
					new HelpEntry("checkpoint").setAvailableInRuntime(true).setDesc(
							"Dumps all memory data to disk and clears recovery log.\n" + 
							"Lock timeout means time in milliseconds to wait for completion transaction queries which block checkpoint execution.\n" +
							"Default lock timeout is 10000 milliseconds.").setSyntax(
							"checkpoint [ defrag ] [ lock timeout <timeout> ]").setExamples("checkpoint lock timeout 60000"),
							
					new HelpEntry("describe checkpoint").setAvailableInRuntime(true).setDesc(
							"Returns information about checkpoint configuration and current condition.\n" +
							"If attempts is specified then checkpoint attempts during last 2 weeks will be returned.").setSyntax(
							"describe checkpoint [attempts]").setExamples("describe checkpoint"),
							
					new HelpEntry("select into").setAvailableInRuntime(true).setDesc(
							"Creates a new collection based on the specified query. Query is not restricted\n" +
							"by simple select from one collection. It can include joins and unions of several\n" +
							"collections as well as 'where' predicate to filter rows which have to get into\n" +
							"the new collection.\n" +
							" \n" +
							"When the target collection is file table, its source file name has to be specified\n" +
							"using the SOURCE clause in addition to collection name.\n").setSyntax(
									"select <ColumnList> into [ { memory | logged | persistent } ] { [ file ] table | map }\n" +
									"   <TargetCollectionName> [ source '<FileName>' ] \n" +
									"      from <SourceCollection> [ where <QueryPredicate> ]")
							.setExamples("select * into persistent table NewTable from OldTable\n" +
									"\n" +
									"select Column1, Column2 into map NewMap from OldTable\n" +
									"\n" +
									"select t1.column1, t2.column2 into file table NewTable source 'NewTable.csv;fs=,'\n" +
									"   from OldTable t1, OldTable t2 where t1.column3 = t2.column3"),
									
							new HelpEntry("create dataspace").setAvailableInRuntime(true)
							.setInitialVersion("3.7 Build 1")
							.setDesc(
									"Creates a new dataspace of a specified type, based on new definition or an\n" +
									"existing dataspace. There are two distinct versions of the command depending\n" +
									"on which approach is taken based on presence or absence of LIKE clause.\n" +
									"\n" +
									"WITHOUT DATA parameter applies to spaces created using the LIKE clause. When\n" +
									"LIKE is specified WITHOUT DATA, the data from source model collections are not\n" +
									"copied into the new dataspace."
							).setExamples(
									"create dataspace TestDataspace type TSPACE event scope GLOBAL log level DEBUG\n" + 
									"create dataspace TestDataspace like AnotherTestDataspace"
							)
							.setSyntax(
									"create dataspace <Dataspace Name> [ if not exists ]\n" +
									"    type { tspace | qspace | fspace }\n" +
									"        [ event scope { local | observable | global | cluster } ]\n" +
									"            [ owner <User Name>]\n" +
									"                [ log level { debug | info | error } ]\n" +
									"                  [ metaset {dynamic values '<json values string>'| predefined values '<json values string>'} ]\n" +
									"\n" +
									"OR\n" +
									"\n" +
									"create dataspace <DataspaceName> [if not exists]\n" +
									"    like <SourceDataspaceName>\n" +
									"        [event scope { local | observable | global | cluster }]\n" +
									"            [ owner <User Name>]\n" +
									"                [ log level { debug | info | error } ]\n" +
									"                    [without data]}"
							),

							new HelpEntry("drop dataspace").setDesc(
									"Drops the specified dataspace.").addTag(Tag.DROP)
							.setExamples(
									"drop dataspace TestDataspace"
							)
							.setSyntax(
									"drop dataspace <Dataspace Name> [ if exists ] [ cascade ] [ force ]"
							),

                            new HelpEntry("alter dataspace").setAvailableInRuntime(true).setDesc(
									"Alters existing dataspace."
							).setExamples(
									"alter dataspace TestDataspace set event scope GLOBAL set log level INFO\n" + 
                                    "alter dataspace tspace.TestDataspace set event scope observable"
							)
							.setSyntax(
									"alter dataspace [<Dataspace Type>.]<Dataspace Name> \n" +
									"   [ set event scope { local | observable | global } ]\n" + 
                                    "   [ set log level { debug | info | error } ]\n" + 
                                    "   [ set owner <New Owner name> ]\n" +
                                    "   [ rename to <New Dataspace Name> [force] ]\n" +
                                    "   [ metaset {dynamic values '<json values string>'| predefined values '<json values string>'} ]\n" +
									""
							),

							new HelpEntry("create actor").setAvailableInRuntime(true)
							.setDesc(					
									"Creates new actor.\n" +
									"\n" +
									"An actor waits for one or more events to arrive and then executes\n" +
									"the logic defined in the body of the script. Events are passed into the script\n" +
									"body as individual elements, as correlated groups (unary sets) or complete\n" +
									"event sets depending on whether the user specified a time or batch window.\n" +
									"Events may be selected based on their contents via  a SELECTOR clause or\n" +
									"may be filtered by Event Id and relevant wild-cards.  \n" +
									"\n" +
									"NOTE:  Event Sets (windows) filtered by Event Id wild cards are currently not\n" +
									"supported by the actor.\n" +
									"\n" +
									"References to event instances or sets may be declared and used as part of\n" +
									"script logic and will be passed as either event objects or event queues. If a \n" +
									"time window is specified, the actor's logic is executed when the \n" +
									"specified window interval expires. If a batch window is specified, the event \n" +
									"actor logic is executed when a specified number of events fills in the in-\n" +
									"coming buffer of the actor. Depending on the options chosen an\n" +
									"actor may discard the contents of a prior window and start the \n" +
									"correlation anew, or may overlay the old values based on the strategies of\n" +
									"MRE (Most Recent Event) or LRE (Least Recent Event).\n" +
									"\n" +
									"Settings and options have inter-dependencies and certain combinations\n" +
									"may not be supported and will result in actor definition errors. However\n" +
									"the body of an actor may contain any logic and may access any\n" +
									"data collection, service or application engine component normally accessible\n" +
									"via SLANG or the API interface.  The body of an actor is executed\n" +
									"in it's own thread based on a worker model. As such users have the option \n" +
									"of specifying a single worker for lowest latency at the expense of throughput\n" +
									"or may specify multiple workers to achieve parallelism.\n" +
									"\n" +
									"The Parallel Worker option tells an actor how many parallel instances\n" +
									"of an actor may be executing at once. This results in higher throughput but \n" +
									"will drive up CPU and memory usage. Actors that are stopped will need to\n" +
									"wait for all outstanding instances to complete their processing.\n" +
									"\n" +
									"If number of workers is zero, each event set is processed in a separate new\n" +
									"thread. If number of threads is more than zero, a thread pool is created and\n" +
									"managed by the engine. If the workers option is not specified at all, each event \n" +
									"set is processed in the calling thread. Thresholds instruct the engine to raise\n" +
									"advisories when the size of the worker pool increases past a threshold.\n" +
									"\n" +
									"NOTE: A window can only be specified in conjunction with an 'event set' modifier.\n" +
									"It is unavailable for 'any event' option.\n" +
									"\n" +
									"Javadoc can be defined anywhere in command, preferable at the beginning and should be enclosed in /** and */.\n" +
									"Javadoc extends standard html tags with the following tags:\n\n" +
									"   Links:\n" +
									"      {@link type#<typename>}                                               - Link to semantic type with specified name.\n" +
									"      {@link prototype#<eventId>}                                           - Link to event prototype with specified eventId.\n" +
									"      {@link service#<ServiceType>.<ServiceName>}                           - Link to service with specified type and name.\n" +
									"      {@link handler#<ServiceType>.<ServiceName>.<HandlerName>}             - Link to service event handler with specified type and name.\n" +
									"      {@link collection#[<DataspaceType>].<DataspaceName>.<CollectionName>} - Link to collection in specified dataspace. Default dataspace type is TSPACE.\n" +
									"      {@link function#[<DataspaceType>].<DataspaceName>.<FunctionName>}     - Link to function in specified dataspace. Default dataspace type is TSPACE.\n" +
									"\n" +
									"   Code tag:\n" +
									"      {@code <some code>} - Formats specified code with specific font.\n" +
									"\n" +
									"   Tags, in order they will be in result html:\n" +
									"      @author <authors>              - Authors in javadoc style.\n" +
									"      @version <version>             - Version in javadoc style.\n" +
									"      @copyright <copyright>         - Copyright in javadoc style.\n" +
									"      @since <since version or date> - Since in javadoc style.\n" +
									"      @see <link>                    - See also in javadoc style.\n" +
									"      @anytag <any text>             - Any tag.\n" +
									"      @raises <events>               - Raises events.\n" +
									"      @todo <what todo>              - Todo.\n" +
									"\n" +
									"    NOTE: Tags should be located at the end of javadoc. One tag ends where another tag starts.\n"
							).setExamples(
									"create actor TestActor on [event.message] as Event1\n" +
									"   for any event\n" +
									"as\n" +
									"{\n" +
									"   log.info('Event actor fired.');\n" +
									"}\n" +
									"enable\n" +
									"\n" +
									"create actor TestActor on \n" +
									"   [event.message1] => Event1 when (Prop1 = 'SomeValue'), \n" +
									"   [event.message2] => Event2\n" +
									"      for lre event set time window 30 sec\n" +
									"      dynamic parallel workers 100 notify threshold 90\n" +
									"as\n" +
									"{\n" +
									"   log.info('Event actor fired.');\n" +
									"   \n" +
									"   MapEvent correlation = new [event.correlator];\n" +
									"   correlation.setObject('First Event', Event1);\n" +
									"   correlation.setObject('Second Event', Event2);\n" +
									"   \n" +
									"   raise event correlation;\n" +
									"}\n" +
									"\n" +
									"create actor TestActor on \n" +
									"   [event.message1] as Event1 when (TickerSymbol = 'IBM') , \n" +
									"   [event.message2] as Event2 when (Type = 'SELL')\n" +
									"      for complete event set\n" +
									"         time window 1 min\n" +
									"      event scope global\n" +
									"      fixed parallel workers 0\n" +
									"as\n" +
									"{\n" +
									"   log.info('Event actor fired.');\n" +
									"   \n" +
									"   List messages = new List();\n" +
									"   \n" +
									"   for (select Event.data as message from Event1) \n" +
									"      messages.add(message);\n" +
									"   \n" +
									"   int averagePrice = select avg(Event.data.price) from Event2;\n" +
									"   \n" +
									"   MapEvent correlation = new [event.correlator];\n" +
									"   correlation.setObject('Messages', messages);\n" +
									"   correlation.setObject('Average Price', averagePrice);\n" +
									"   \n" +
									"   raise event correlation;\n" +
									"}"
							)
							.setSyntax(
									"create [ sync ] actor <Actor Name> [ if not exists ] on \n" +
									"   <Event Id1> { as | => } <Identifier> [ when (<Event Selector Clause>) ] , ... \n" +
									"      for { any event | { mre | lre | complete } event set }\n" +
									"         [ { time window <Window Size> { ms | sec | min | hr | days } | batch window <Window Size> } ] \n" +
									"      [ event scope { inherited | local | observable | global | cluster } ]\n" +
									"      [ { dynamic | fixed } parallel workers <Pool Size> [ notify threshold <Threshold Value> ] ]\n" +
									"as\n" +
									"{\n" +
									"   <RPL Script>\n" +
									"}\n" +
									"[ enable ]"
							),
							
					new HelpEntry("alter actor").setAvailableInRuntime(true).setDesc(
							"Alters existing actor body. See 'create actor' for details."
					).setExamples(
							"alter sync actor TestActor \n" +
									" on \n" +
									"   [event.message1] => Event1, \n" +
									"   [event.message2] => Event2\n" +
									"     for lre event set\n" +
									"        time window 30 sec\n" +
									" event scope observable\n" +
									" parallel workers 100 notify threshold 90\n" +
									"as\n" +
									"{\n" +
									"   log.info('Event actor fired.');\n" +
									"   \n" +
									"   MapEvent correlation = new [event.correlator];\n" +
									"   correlation.setObject('First Event', Event1);\n" +
									"   correlation.setObject('Second Event', Event2);\n" +
									"   \n" +
									"   raise event correlation;\n" +
									"}\n" +
									"\n" +
									"alter actor TestActor \n" +
									"as\n" +
									"{\n" +
									"   log.info('Event actor fired with new body.');\n" +
									"}"
							)
							.setSyntax(
									"alter [ sync ] actor <Actor Name> \n" +
									"  [ on <Event Id1> { as | => } <Identifier> [ when (<RPL boolean expression>) ] , ... ]\n" +
									"     [ for { any event | { mre | lre | complete } event set } ]\n" +
									"         [ { time window <Window Size> { ms | sec | min | hr | days } | batch window <Window Size> } ] \n" +
									"      [ event scope { inherited | local | observable | global | cluster } ]\n" +
									"      [ { dynamic | fixed } parallel workers <Pool Size> [ notify threshold <Threshold Value> ] ]\n" +
									"as\n" +
									"{\n" +
									"   <RPL Script>\n" +
									"}\n" +
									"[ enable ]"
							),
					
					new HelpEntry("drop actor").setAvailableInRuntime(true).addTag(Tag.DROP).setDesc(
									"Drops existing actor.")
					.setExamples(
									"drop actor TestActor"
							)
					.setSyntax(
									"drop actor <Actor Name> [ force ] [ if exists ]"
							),

					new HelpEntry("list actors").setAvailableInRuntime(true).setDesc(
									"Lists all actors in current or specified dataspace.")
					.setExamples(
									"list actors"
							)
					.setSyntax(
									"list actors [ {at | @} [<DataspaceType>.]<DataspaceName> ]"
							),
					
					new HelpEntry("describe actor").setAvailableInRuntime(true).setDesc(
							"Describes actor. By default actor definition is displayed.")
							.setExamples(
									"describe actor TestActor"
							)
							.setSyntax(
									"describe actor <Actor Name> { def [ inition ] | body | events | doc | properties } [ no comment | no doc ]"
							),
					
					new HelpEntry("enable actor").setAvailableInRuntime(true).setDesc(
							"Enables actor so that it starts to accept events.")
							.setExamples(
									"enable actor TestActor"
							)
							.setSyntax(
									"enable actor <ActorName>"
							),
							
					new HelpEntry("disable actor").setAvailableInRuntime(true).setDesc(
							"Disables actor so that it does not accept any events.")
							.setExamples(
									"disable actor TestActor"
							)
							.setSyntax(
									"disable actor <Actor Name>"
							),
							
					new HelpEntry("create replication trigger").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
					.setDesc(
							"Creates new replication trigger.\n" +
							"The following trigger types can be created on ROLLBACK ON FAIL SYNC SOURCE:\n" +
							"   - ON ROLLBACK\n" +
							"The following trigger types can be created on REPLICA:\n" +
							"   - AFTER SUCCESS\n" +
							"   - AFTER FAIL"
					)
					.setSyntax(
							"create replication trigger <Trigger Name> [ if not exists ] on { source <Replication Source Name> | replica <Replica Name> } \n" + 
							"   { after { success | fail } | on rollback } \n" +
							"   [ event scope { inherited | local | observable | global | cluster } ]\n" +
							"   [ replica data as <Identifier> ] [ old data as <Identifier> ] [ new data as <Identifier> ] [ exception as <Identifier> ]\n" +
							"as\n" +
							"   {\n" +
							"       <RPL Script>\n" +
							"   }\n" +
							"   [ enable ]"
					)
					.setExamples(
							"create replication trigger ReplicaLogger on replica Replica1 after success event scope global\n" +
							"as\n" +
							"{ \n" +
							"   log.info('Row replicated successfully.'); \n" +
							"}\n" +
							"enable\n" +
							"\n" +
							"\n" +
							"create replication trigger ReplicaLogger on replica Replica2 after success event scope global\n" +
							"   old data as OldData\n" +
							"   new data as NewData\n" +
							"   replica data as RepData\n" +
							"as \n" +
							"{ \n" +
							"   log.info('RepData.operationType: ' + RepData.operationType);\n" +
							"   if (operation.type == operation.INSERT) \n" +
							"   {\n" +
							"      log.info('Operation Type: INSERT');\n" +
							"      log.info('NewData: ' + NewData.id + ', ' + NewData.name);\n" +
							"   }\n" +
							"   else if (operation.type == operation.DELETE) \n" +
							"   {\n" +
							"      log.info('Operation Type: DELETE');\n" +
							"      log.info('OldData: ' + OldData.id + ', ' + OldData.name);\n" +
							"   }\n" +
							"   else if (operation.type == operation.UPDATE) \n" +
							"   {\n" +
							"      log.info('Operation Type: UPDATE');\n" +
							"      log.info('OldData: ' + OldData.id + ', ' + OldData.name);\n" +
							"      log.info('NewData: ' + NewData.id + ', ' + NewData.name);\n" +
							"   }\n" +
							"}\n" +
							"enable\n" +
							"\n" +
							"\n" +
							"create replication trigger ReplicaFailLogger on replica Replica2 after fail event scope global\n" +
							"   old data as OldData\n" +
							"   new data as NewData\n" +
							"   replica data as RepData\n" +
							"   exception as excp\n" +
							"as \n" +
							"{ \n" +
							"   log.error('Exception message: ' + excp.message);\n" +
							"}\n" +
							"enable\n" +
							"\n" +
							"\n" +
							"create replication trigger ReplicaOnRollbackTrigger on source MySource on rollback event scope global \n" +
							"   old data as OldData\n" +
							"   new data as NewData\n" +
							"   replica data as RepData\n" +
							"   exception as excp\n" +
							"as \n" +
							"{ \n" +
							"   log.error('Exception message: ' + excp.message);\n" +
							"}\n" +
							"enable"
					),

					new HelpEntry("alter replication trigger").setAvailableInRuntime(true).addTag(Tag.REPLICATION)
					.setDesc(
							"Alters existing replication trigger."
					)
					.setSyntax(
							"alter replication trigger <Trigger Name> \n" + 
							"   { after { success | fail } | on rollback } \n" +
							"   [ event scope { inherited | local | observable | global | cluster } ]\n" +
							"   [ replica data as <Identifier> ] [ old data as <Identifier> ] [ new data as <Identifier> ] [ exception as <Identifier> ]\n" +
							"as\n" +
							"   {\n" +
							"       <RPL Script>\n" +
							"   }"
					)
					.setExamples(
							"alter replication trigger ReplicaLogger on Replica1 event scope observable after success \n" + 
							"   as { log.info('Row replicated successfully.'); }"
					),	

					new HelpEntry("drop replication trigger").setAvailableInRuntime(true).addTag(Tag.REPLICATION).addTag(Tag.DROP).setDesc(
							"Drops replication trigger.")
					.setSyntax(
							"drop replication trigger <Trigger Name> [ if exists ]"
							),			
							
				new HelpEntry("create sequence").setAvailableInRuntime(true).setDesc(
					"Creates new sequence.\n" +
					"\n" +
					"Sequences can be used in insert statements:\n" +
					"    insert into mytable values(next value for mysequence, ...)\n" +
					"\n"+
					"If it is used in transaction or in function, then last value returned from sequence can be get using the following query:\n" +
					"    select current value for mysequence\n" +
					"\n"+
					"Assignment of next value to variable:\n" +
					"    long v = select next value for mysequence\n"+
					"")
					.setExamples(
							"create sequence Seq1 as bigint increment by 1 start with 1"
					)
					.setSyntax(
							"create sequence <Sequence Name> [ if not exists ] [ as <Data Type> ]\n" +
							"   [ increment by <Increment Value> ] [ start with <Start Value> ] [ cycle ] [ [no] minvalue [<value>] ] [ [no] maxvalue [<maxvalue>] ] [ comment '<comment>' ]"
				),					
							
				new HelpEntry("alter sequence").setAvailableInRuntime(true).setDesc(
					"Alters sequence.")
					.setExamples(
							"alter sequence Seq1 comment 'my comment'"
					)
					.setSyntax(
							"create sequence <Sequence Name>\n" +
							"  [ cycle ] [ [no] minvalue [<value>] ] [ [no] maxvalue [<maxvalue>] ] [ comment '<comment>' ]"
				),												

				new HelpEntry("describe sequence").setAvailableInRuntime(true).setDesc(
										"Describes specified sequence.")
										.setExamples(
												"describe sequence Seq1"
										)
										.setSyntax(
												"describe sequence <Sequence Name>"
										),					

				new HelpEntry("drop sequence").setAvailableInRuntime(true).addTag(Tag.DROP).setDesc(
					"Drops existing sequence.")
							.setExamples(
								"drop sequence Seq1"
							)
							.setSyntax(
								"drop sequence <Sequence Name> [ if exists ]"
							),
							
				new HelpEntry("drop server").setAvailableInRuntime(true).addTag(Tag.DROP).setDesc(
						"Drops existing reference to external server.")
						.setSyntax(
								"drop server <Server Name> [ if exists ]"
							),			
							
				new HelpEntry("list servers").setAvailableInRuntime(true).setDesc(
						"Lists all servers with specified role and/or type in current, specified dataspace or all dataspaces.\n" +
						"\n" +
						"Roles and types can be the following:\n" +
						"\n" + 
						"   - file (fs/hdfs/nvfs)\n" + 
						"   - sql (type depends on connection factory)\n" + 
						"   - nosql (mongo/salesforce/aws)\n" + 
						"   - web (http/oapi/jira)\n" + 
						"   - message (kafka)"
						)
						.setSyntax(
								"list servers [ role(<role>) ] [ type(<type>) ] [ { {at | @} [<DataspaceType>.]<DataspaceName> ] | all }"
							),			

				new HelpEntry("describe server").setAvailableInRuntime(true).setDesc(
					"Shows external server properties.")
					.setSyntax(
							"describe server <Server Name>"
						),
						
				new HelpEntry("export function").setAvailableInRuntime(true).setDesc(
					"Exports specified function as a virtual table allowing regular select\n" +
					"queries on this table. If 'include parameters' modifier is specified, \n" +
					"parameters of the function are included in the result table.\n" +
					"NOTE: export supports only functions which return table."
				)
				.setSyntax(
						"export function <Function Name> as function table <Table Name> [ default values (<DefaultParameterValue1>, ...) ]\n" + 
						"   [ include parameters ]"
					)
				.setExamples(
						"export function TestFunction as function table TestTable"
				),

				new HelpEntry("describe package manifest").setDesc(
						"Describes package manifest of the current dataspace."
				)
				.setSyntax(
						"describe package manifest"
					),

				new HelpEntry("register package").setDesc(
						"Registers specified package to the dataspace package manifest.\n" +
						"Package type can be one of the following: service, transport, client, \n" +
						"jdbc, sdo, collection."
				)
				.setSyntax(
						"register package <Package Type>.<Package Name> \n" +
						"   [ autoload { true | false } ]\n" + 
						"   [ sequence <LoadSequence> ]"
					)
				.setExamples(
						"register package sdo.TestPackage autoload true sequence 1"
				),					

				new HelpEntry("unregister package").setDesc(
						"Unregisters specified package from the dataspace package manifest.\n" +
						"Package type can be one of the following: service, transport, client, \n" +
						"jdbc, sdo, collection."
				)
				.setSyntax(
						"unregister package <Package Type>.<Package Name>"
					)
				.setExamples(
						"unregister package sdo.TestPackage"
				),
				
				new HelpEntry("alter package manifest").setDesc(
						"Alters specified package parameters at the dataspace package manifest.\n" +
						"Package type can be one of the following: service, transport, client, \n" +
						"jdbc, sdo, collection."
				)
				.setSyntax(
						"alter package manifest <Package Type>.<Package Name> \n" +
						"   [ autoload { true | false } ]\n" + 
						"   [ sequence <Load Sequence> ]"
					)
				.setExamples(
						"alter package manifest sdo.TestPackage autoload false"
				),

				new HelpEntry("describe dataspace").setAvailableInRuntime(true).setDesc(
					"Returns dataspace/dataspace store state(without lobs and types check) and basic info."
				)
				.setSyntax(
						"describe dataspace [ store ] <Dataspace Name>"
				),
				
				new HelpEntry("describe dataspace dump").setAvailableInRuntime(true).setDesc(
						"Shows manifest of specified database dump file"
				)
				.setSyntax("describe dataspace dump <Dump File>").setInitialVersion("3.8 Build 14"),

				new HelpEntry("check dataspace").setAvailableInRuntime(true).setDesc(
					"Depending on parameters performs the following actions:\n" +
					"  STORE       - checks overall health of the Dataspace Store, reporting on\n" +
					"                Disk Usage and Structural Integrity issues\n" +
					"  CONSISTENCY - checks of all dataspaces with tables and types, aggregates and \n" +
					"                returns their states, identifying corrupt (ie. duplicate) keys or objects\n" +
					"  REFERENCES  - checks data object Types and LOB references\n" +
					"  ALL         - checks all references from Functions, Actors, Triggers, Views and \n" +
					"                Collection Keys and re-compiles the RPL objects if neededReturns aggregated "+
					"state of relevant dataspace objects, depending on options."
				)
				
				.setSyntax(
						"check dataspace [ store ] [ collections | references | all | consistency"
				),
				
				new HelpEntry("analyze dataspace").setAvailableInRuntime(true).setDesc(String.format(ANALYZE_COMMAND_DESC, "dataspace", "dataspace"))
				.setSyntax(String.format(ANALYZE_COMMAND_SYNTAX, "dataspace")).setInitialVersion("3.7 Build 1"),

				new HelpEntry("analyze collection").setAvailableInRuntime(true).setDesc(String.format(ANALYZE_COMMAND_DESC, "collection", "collection"))
				.setSyntax(String.format(ANALYZE_COMMAND_SYNTAX, "collection")).setInitialVersion("3.7 Build 1"),

				new HelpEntry("analyze actor").setAvailableInRuntime(true).setDesc(String.format(ANALYZE_COMMAND_DESC, "actor", "actor"))
				.setSyntax(String.format(ANALYZE_COMMAND_SYNTAX, "actor")).setInitialVersion("3.7 Build 1"),

				new HelpEntry("analyze function").setAvailableInRuntime(true).setDesc(String.format(ANALYZE_COMMAND_DESC, "function", "function"))
				.setSyntax(String.format(ANALYZE_COMMAND_SYNTAX, "function")).setInitialVersion("3.7 Build 1"),

				new HelpEntry("analyze trigger").setAvailableInRuntime(true).setDesc(String.format(ANALYZE_COMMAND_DESC, "trigger", "trigger"))
				.setSyntax(String.format(ANALYZE_COMMAND_SYNTAX, "trigger")).setInitialVersion("3.7 Build 1"),

				new HelpEntry("analyze view").setAvailableInRuntime(true).setDesc(String.format(ANALYZE_COMMAND_DESC, "view", "view"))
				.setSyntax(String.format(ANALYZE_COMMAND_SYNTAX, "view")).setInitialVersion("3.7 Build 1"),

				new HelpEntry("analyze reference link").setAvailableInRuntime(true).setDesc(String.format(ANALYZE_COMMAND_DESC, "reference link", "reference link"))
				.setSyntax(String.format(ANALYZE_COMMAND_SYNTAX, "reference link")).setInitialVersion("3.7 Build 1"),
		
				new HelpEntry("list events").setAvailableInRuntime(true).setDesc(
						"Returns list of events which are used by the specified object \n"
						+ "(or current or specified dataspace if object name is not specified).\n"
						+ "Supported object types are the following: collection, event\n"
						+ "trigger, actor, function.")
						.setSyntax("list events [ { for <Object Name> |  {at | @} [<DataspaceType>.]<DataspaceName> } ]")
						.setExamples("list events\n"
								+ "list events for TestActor\n"
								+ "list events for TestEventQueue"),
								
				new HelpEntry("alter collection").setAvailableInRuntime(true).setDesc("Alters existing collection. ")
						.setSyntax("alter collection <Collection Name> \n" +
								"   [ add [ tuple] <Tuple Definition> [ before <Other Tuple> ] ]\n" +
								"   [ drop [ tuple ] <Tuple Name> { restrict | cascade } ]\n" +
								"   [ add <Constraint Definition> ]\n" +
								"   [ drop constraint <Constraint Name> [ cascade ] ]\n" +
								"   [ drop primary key ]\n" + 
								"   [ alter [ tuple ] <Tuple Name> \n" +
								"      [ set <Default Tuple Expression> ]\n" +
								"      [ drop default ]\n" +		
								"      [ set data type <Data Type> ]\n" + 
								"      [ set generated { by default | always } as identity ( start with <Seed> ) ]\n" +
								"      [ restart with <New Identity Value> ]\n" +
								"      [ set increment by <Identity Increment Value> ]\n" +
								"      [ drop generated ]\n" + 
								"      [ set [ not ] null ]\n" +
								"      [ rename to ]\n" + 
								"      [ set flob location '<location?' ]\n" + 
								"   ]" +
								"\n" +
								"\n" +
								"Constraint Definition:\n" +
								"\n" +
								"[constraint <name>]\n" +
								"    unique ( <column> [,<column>...] ) |\n" +
								"    primary key ( <column> [,<column>...] ) |\n" +
								"    foreign key ( <column> [,<column>...] )\n" +
								"    references <refTable> ( <column> [,<column>...]) \n" +
								"    [on {delete | update}\n" +
								"    {cascade | set default | set null}] |\n" +
								"    check(<search condition>)\n" +
								"\n"
						)
						.setExamples(
								"alter collection TestCollection add tuple NewColumn decimal(10,3)\n" +
										"alter collection TestCollection add CreatedDate sqltimestamp default now() not null\n" +
										"alter collection TestCollection drop tuple NewColumn\n" +
										"alter collection TestCollection alter tuple NewColumn set data type decimal(17,3)\n" +
										"alter collection TestCollection alter tuple IdColumn set generated always as identity (start with 20000)\n" +
										"alter collection TestCollection alter tuple IdColumn restart with 1000\n" +
										"alter collection TestCollection alter tuple IdColumn set increment by 5\n" +
										"alter collection TestCollection alter tuple IdColumn drop generated\n" + 
										"alter collection TestCollection alter tuple IdColumn set flob location 'my/new/location'\n" +
										"alter collection TestCollection add primary key (Col1, Col2)\n" + 
										"alter collection TestCollection add constraint CC check(Col1 > 0)\n" +
										"alter collection TestCollection drop primary key\n" +
										"alter collection TestCollection drop constraint CC\n" + 
										"alter collection TestCollection alter tuple Col rename to ColNew\n" + 
										"alter collection TestCollection add tuple id int generated by default as identity (start with 1 increment by 11) before id"
								),
								
						new HelpEntry("truncate collection").setAvailableInRuntime(true).setDesc(
										"Truncates collection data.")
										.setSyntax(
												"truncate collection <Collection Name>"),
												
						new HelpEntry("create index").setAvailableInRuntime(true).setDesc(
								"Creates a new index on a collection, such as Table, File Table, Queue or Snapshot. By default all indices are AVL and can be\n" +
								"created on any collection that supports the operation.  This is also true of Primary Keys which are always a Unique Index.\n" +
								"\n" +
								"SNAPSHOT tables support several index types and additionally use a Bitmap index to map Category data types to speed up\n" + 
								"processing and compress data.  This is an internal function of SNAPSHOT tables and is activated by defining a Category column.\n" + 
								"No additional user interaction is required.\n" +
								"\n" +
								SNAPSHOT_INDEX_HELP
						)
						.setSyntax(
								"create [unique] index <Index Name> [ if not exists ] on <Collection Name> (<Tuple1> [ ASC | DESC ] [, <Tuple2> ] ) [ { avl | readonly } ]"
						)
						.setExamples(
								"create index Index1 on Table1 (Fname, Sname)"
						),			
								
						new HelpEntry("alter index").setAvailableInRuntime(true).setDesc(
								"Redefine an index with a new column list. This statement is more efficient \n" +
								"than dropping an existing index and creating a new one."
						)
						.setSyntax(
								"alter index <Index Name> { rename to <new name> | as (<Tuple1> [ ASC | DESC ] [, <Tuple2> ] ) "
						),			
										
												
						new HelpEntry("drop index").setAvailableInRuntime(true).addTag(Tag.DROP).setDesc(
										"Drops existing index on collection.")
										.setSyntax(
												"drop index <Index Name> [ if exists ]"
										),

							new HelpEntry("create collection like").setAvailableInRuntime(true).setDesc(
											"Creates new collection based on existing one.")
											.setSyntax(
													"create collection <New Collection Name> [ if not exists ] like <Existing Collection Name> \n" +
													"    [ without data ]"
											),
											
							new HelpEntry("create reference link").setAvailableInRuntime(true).addTag(Tag.REFERENCE_LINK).setDesc(
									"Creates a new reference link between two data collection tuples.\n" +
											"Reference links are similar to Referential Integrity declarations\n" +
											"in relational tables because they describe relationships between\n" +
											"data collections. Source collections are considered parents and\n" +
											"Target collections are considered child entities.\n" +
											"\n" +
											"Unlike Primary/Foreign Key relationships, reference links are\n" +
											"soft references and not constraints.  Users can declare links\n" +
											"between elements without being concerned that data updates may\n" +
											"fail if a relationship between collections is not satisfied.\n" +
											"\n" +
											"Defining a link does not affect data manipulation commands. Their\n" +
											"primary purpose is to document data relationships and act as\n" +
											"navigation references (also known as Navigation Links) for tools\n" +
											"that support such capabilities.\n" +
											"\n" +
											"For example, declaring a relationship between a DEPT_ID element\n" +
											"in an EMPLOYEES table and an ID element in a DEPARTMENTS table\n" +
											"will create a reference that informs the user that the two tables\n" +
											"are potentially related.\n" +
											"\n" +
											"Tools that support navigation link capabilities will allow users\n" +
											"to automatically drill into the related element based on the\n" +
											"value of the parent.  Effectively reference links are declared\n" +
											"on collections to inform users of possible JOIN candidates. \n" +
											"They may be declared on primitive types or object elements.\n" +
											"\n" +
											"Column Name - should be in format [<DataspaceName>.]<Collection Name>.<Column Name>.\n" +
											"\n" +
											"Spath can be specified for complex column types and should be in format //<subelement1>[/<subelement2>]...\n"
							).setSyntax(
									"create reference link <Link Name> [ if not exists ]\n" +
									"{\n" + 
									"    [with] source [ { at | @ } ] <Source Column Name> [spath 'spath'] [and] target [ { at | @ } ] <Target Column Name> [spath 'spath'] [nullable] |\n" + 
									"    [as] facet join on <Source Facets Column>, <Target Facets Column> ( { keys | values } { any | all | none | <degree> } ) | \n" + 
									"    [as] aspect join on <Source Aspects Column>, <Target Aspects Column> ( { any | all | none | <degree> } )\n" +
									"}\n" +
									"[description <description>] "
							).setExamples(
									"create reference link DepartmentsLink source departments.id target employees.dept_id\n" +
									"create reference link Emp_Skills_Projects_Facets_Link facet join on Emp_Skills.skills, Projects.proj_skills (keys any)\n" +
									"create reference link Emp_Skills_Projects_Aspects_Link aspect join on Emp_Skills.main_skills, Projects.required_skills (all)"
							),	

							new HelpEntry("alter reference link").setAvailableInRuntime(true).addTag(Tag.REFERENCE_LINK).setDesc(
							"Alters reference link."
							).setSyntax(
									"alter reference link <Link Name> set [ name <name> ] [ description '<description>' ]"
							).setExamples(
									"alter reference link DepartmentsLink set name MyDepartmentsLink descripton 'my link'"
							),
							
							new HelpEntry("drop reference link").setAvailableInRuntime(true).addTag(Tag.REFERENCE_LINK).addTag(Tag.DROP).setDesc(
							"Drops reference link."
							).setSyntax(
								"drop reference link <Link Name> [ if exists ]"
							).setExamples(
									"drop reference link DepartmentsLink"
							),

							new HelpEntry("describe reference link").setAvailableInRuntime(true).addTag(Tag.REFERENCE_LINK).setDesc(
							"Describes reference link."
							).setSyntax(
								"describe reference link <Link Name>"
							).setExamples(
									"describe reference link DepartmentsLink"
							),
							
							new HelpEntry("list reference links").setAvailableInRuntime(true).addTag(Tag.REFERENCE_LINK).setDesc(
							"Lists reference links in current or specified dataspace."
							).setSyntax(
								"list reference links [ {at | @} [<DataspaceType>.]<DataspaceName> ]"
							).setExamples(
									"list reference links"
							),
							
							new HelpEntry("bind producer for").setAvailableInRuntime(true).setDesc(
									"Binds producer for specified event to current dataspace."
									)
									.setSyntax(
											"bind producer for <eventId>"
									)
									.setExamples(
											"bind producer for [event.audit]"
									),
								
						new HelpEntry("raise").setAvailableInRuntime(true).setDesc(
								"Raises specified event, advisory, exception, acknowledgement or request.\n" +
								"Event ID of raised event, advisory or exception can be changed using 'on [<EventId>]' syntax.\n" +
								"\n" +
								"Command 'raise request' waits until a reply will be received or timeout period will expire.\n" +
								"\n" +	
								"Parameters of 'raise request':\n" +
								"\n" +	
								"   reply timeout         - Waiting time for a reply (in milliseconds)\n" + 
								"   distribution strategy - Strategy used for distribution of the request.\n"+
								"                           Available options are AUCTION, FAIR, WEIGHTED, CYCLIC. Only AUCTION option is currently supported.\n" + 
								"   match strategy        - Strategy used for matching of a reply.\n"+
								"                           Available options are REPLY_TO, REPLY_WITH_CORRELATION_ID\n"+ 
								"\n" +	
								"Command 'raise acknowledge' creates and raises AcknowledgementEvent based on the specified source event (with 'for <Event>')\n" +
								"or event id (with 'on [<EventId>]'). It is expected that Event Identity Management elements from a header of the source event\n"+
								"are copied into the ack event to allow correlation between an event and its acknowledgement.\n"+
								"\n"+
								"Parameters of 'raise acknowledge':\n"+
								"\n"+
								"   with source data - Sets data from the source event to acknowledgement event. Applicable only with 'for' parameter.\n"+
								"   with data        - Sets the specified data to acknowledgement event.\n"+
								"   action           - ACKNOWLEDGE, ACKNOWLEDGE_AND_RETRY, ACKNOWLEDGE_AND_FORWARD, ACKNOWLEDGE_AND_DISCARD, ACKNOWLEDGE_AND_EXPIRE,\n"+
								"                      ACKNOWLEDGE_UNDELIVERED, ACKNOWLEDGE_AND_SUSPEND, RESCIND, RESCIND_AND_FORWARD, RESCIND_AND_DISCARD\n"+
								"                      Default is ACKNOWLEDGE."
								)					
								.setSyntax(
										"raise { event | advisory | exception | request | ack[nowledge] for } <Event> [ on [<EventId>] ]\n" +
										"  [ reply timeout <timeout> [distribution strategy <Dist Strategy>] [match strategy <Match Strategy>]]\n" +
										"  [ [ { with source data | with data <data> } ] [ action <Acknowledge Action> ] ] [scope <scope>]"
								)
								.setExamples(
										"raise event myevent\n" +
										"raise event myevent scope observable\n" +
										"raise event myevent on [event.new.id]\n" +
										"raise request myrequest reply timeout 1000 distribution strategy AUCTION match strategy REPLY_TO\n" +
										"raise ack for myevent with source data action acknowledge\n" +
										"raise ack for myevent with data 'ackdata'\n" +
										"raise ack on [e.reply.xxx]\n" +
										"raise ack on [e.reply.xxx] with data 'ackdata' action acknowledge"
								).setAlias("raise"),
								
							new HelpEntry("start transaction").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
									"Starts new transaction with specified transaction characteristics.")
									.setSyntax(
											"start transaction [isolation level { serializable | repeatable read | read committed | read uncommitted } \n" +
											"   [ { read only | read write } ] ] }"
									).setAlias("begin transaction"),
								
							new HelpEntry("commit").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
									"Terminates the current SQL-transaction with commit. This makes all the changes to the database permanent.")
									.setSyntax(
											"commit [ work ] [ and [ no ] chain ]"									
									),	
									
							new HelpEntry("rollback").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
									"Rollback the current SQL transaction and terminate it. The statement rolls back all the actions performed during the transaction.\n" +
									"If NO CHAIN is specified, a new SQL transaction is started just after the rollback.\n" +
									"The new transaction inherits the properties of the old transaction.\n" +
									"If rollback statement is called inside function or trigger transaction will be rolled back and exception with code 7100 will be thrown.\n" +
									"  'WITH ERROR <error text>' allows to specify user-defined exception error text.\n" +
									"  'WITHOUT ERROR' means don't throw exception on rollback."
									)
									.setSyntax(
											"rollback { to savepoint <Savepoint> | [ work ] [ and [ no ] chain ] [ with error <'error text'> | without error ] }"
									),					
									
							new HelpEntry("savepoint").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
									"Establish a savepoint. This command is used during an SQL transaction. It establishes a milestone for the current transaction.\n" +
									"The SAVEPOINT can be used at a later point in the transaction to rollback the transaction to the milestone."
									)
									.setSyntax(
											"savepoint <Name>"
									),			
									
							new HelpEntry("release savepoint").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
									"It removes a SAVEPOINT that has already been defined."
									)
									.setSyntax(
											"release savepoint <Name>"
									),			

							new HelpEntry("set transaction isolation level").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
									"Sets current session transaction isolation level."
									)
									.setSyntax(
											"set transaction [ isolation level { serializable | repeatable read | read committed | read uncommitted } ] [ { read only | read write } ] "											
									),					
												
							new HelpEntry("set autocommit").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
									"Enables/disables transaction autocommit in current session."
									)
									.setSyntax(
											"set autocommit { true | false }"											
									),			

							new HelpEntry("get autocommit").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
									"Returns either transaction autocommit is enabled or disabled in current session."
									)
									.setSyntax(
											"get autocommit"											
									),										

							new HelpEntry("set session transaction").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
									"Sets default transaction characteristics in current session."
									)
									.setSyntax(
											"set session transaction [ { read only | read write } ] [ isolation level { serializable | repeatable read | read committed | read uncommitted } ] "											
									),
									
							new HelpEntry("set session authorization").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
									"Sets the DSQL-session user identifier. Changes the current user."
									)
									.setSyntax(
											"set session authorization '<User>'"											
									),			
									
						new HelpEntry("set session context").addTag(Tag.SESSION).setDesc(
								"Sets a default session context for the current session.\n" +
								"If session context is set to CLIENT then file operations will lookup for files on a client side.\n" +
								"If session context is set to SERVER then file operations will lookup for files on a server side.\n" +
								"In case of SERVER context the Dataspace file access restrictions will be applied.\n" +
								"Current session context can be checked with 'describe session' command.\n" +
								"All interactive sessions by default have CLIENT context set. All internal sessions have SERVER context set by default."										

						)
						.setSyntax(
								"set session context { client | server }"											
						),				
									
					new HelpEntry("declare").setAvailableInRuntime(true).setDesc(
							"Declares session variable. Session variables can be assigned to IN, INOUT and OUT parameters of stored procedures and functions. "				
							).setSyntax(
							"declare <Name> <Type> [ default <Value> ]"
					),

					new HelpEntry("set").setAvailableInRuntime(true).setDesc(
							"Sets session variable value."				
							).setSyntax(
							"set <Variable Name> = <Value>"
					),										

					new HelpEntry("drop").setAvailableInRuntime(true).setDesc(
							"Drops session variable."
							).setSyntax(
									"drop { myvar | (myvar1 [ , myvar2, ... ]) }"
							).addTag(Tag.DROP)
							.setExamples(
									"drop myvar"
							),										

					new HelpEntry("create transient table").setAvailableInRuntime(true).setDesc(
					"Creates transient session table.\n" +
					"\n" +
					"All transient tables are created in SDS dataspace and can be accessed from any dataspace without SDS dataspace name specifications.\n" +
					"Transient tables are memory tables and their data are stored during one transaction or while node is running depending on scope specified.\n" +
					"\n" +
					"  ON COMMIT DELETE ROWS   - deleted all rows when transaction finishes\n" +
					"  ON COMMIT PRESERVE ROWS - preserve all rows when transaction finishes\n "			
					).setSyntax(
							"create transient table <table definition> \n" + 
							"   [ on commit { delete | preserve } rows ]"
							),														

					new HelpEntry("drop transient table").setAvailableInRuntime(true).setDesc(
					"Drops transient table."
					).addTag(Tag.DROP)
					.setSyntax(
							"drop transient table <Table Name> [ if exists ]"
					),		
									
					new HelpEntry("set time zone").setAvailableInRuntime(true).setDesc(
							"Sets dataspace time zone. This time zone will be used to interpret passed to session and stored in dataspace date/time values.\n" + 
							"NOTE: To apply this change node restart is required.\n" +
							"'default' means that the time zone will be set to the time zone of the host right after node restart.\n" +
							"'local' means that the time zone will be set to the time zone of the host right on command execution.")
					.setSyntax(
							"set time zone '<Timezone ID>'"
					).setExamples(
							"set time zone 'America/New_York'\n" +
							"set time zone 'default'\n" +
							"set time zone 'local'"							
					),
					
					new HelpEntry("get time zone").setAvailableInRuntime(true).setDesc(
						"Returns time zone set in dataspace configuration and in session.\n" +
						"If time zones are different node restart is required.\n"					
					)
					.setSyntax(
						"get time zone"
					).setExamples(
						"get time zone"
					),					
						
					new HelpEntry("list time zones").setAvailableInRuntime(true).setDesc(
							"Returns list of available time zone ids.\n"					
							)
							.setSyntax(
									"list time zones"
							).setExamples(
									"list time zones"
							),
							
					new HelpEntry("set session ccsid").setAvailableInRuntime(true).setDesc(
							"Sets default session CCSID(Coded Character Set ID). Session CCSID overloads default datastore CCSID.\n" +
							"CCSID is used in file operations like read/write file and directory table operations where characters encoding/decoding is needed.")
					.setSyntax(
							"set session ccsid '<CCSID>'"
					).setExamples(
							"set session ccsid 'UTF-8'"							
					),
					
					new HelpEntry("set datastore ccsid").setAvailableInRuntime(true).setDesc(
							"Sets default datastore CCSID(Coded Character Set ID). Dataspace CCSID is used as default for newly created sessions.\n" +
							"CCSID is used in file operations like read/write file and directory table operations where characters encoding/decoding is needed.")
					.setSyntax(
							"set datastore ccsid '<CCSID>'"
					).setExamples(
							"set datastore ccsid 'UTF-8'"							
					),

					new HelpEntry("set maxrows").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
							"Sets the maximum number of rows of the result returned by executing queries.")
					.setSyntax(
							"set maxrows <Count>"
					),
					
					new HelpEntry("set session result memory rows").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
					"Sets the session's result memory rows. By default the session uses memory to build result sets and transient tables.\n" +	
					"This command sets the maximum number of rows of the result (and transient tables) that should be kept in memory.\n" +
					"If the row count of the result or transient table exceeds the setting, the result is stored on disk.\n" +
					"The default is 0, meaning all result sets are held in memory.")
					.setSyntax(
							"set session result memory rows <Number Of Rows>"
					),		
								
					new HelpEntry("list sessions").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
							"List dataspace sessions.\n" +
							"\n" + 
							"  all    - show session on all datasapce(not only in current)\n" +
							"  active - show session currently in transaction")
					.setSyntax(
							"list sessions [ all ] [ active ]"
					),
					
					new HelpEntry("list session variables").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
							"Displays list of session variables and their types.")
					.setSyntax(
							"list session variables"
					),
					
					new HelpEntry("describe session").setAvailableInRuntime(true).addTag(Tag.SESSION).setDesc(
					"Displays session characteristics.")								
					.setSyntax(
							"describe session [ with id <id> ]"
					),				
					
					new HelpEntry("get fetch size").setDesc(
							"Returns fetch size.")								
					.setSyntax(
							"get fetch size"
					).setExamples(
							"get fetch size"
					),
					
					new HelpEntry("set fetch size").setDesc(
							AbstractSetFetchSizeOperation.description)								
					.setSyntax(
							"set fetch size <Fetch Size>"
					).setExamples(
							"set fetch size 100"
					),	
					
					new HelpEntry("get transfer buffer size").setDesc(
							"Returns transfer buffer size.")								
					.setSyntax(
							"get transfer buffer size"
					).setExamples(
							"get transfer buffer size"
					),
					
					new HelpEntry("set transfer buffer size").setDesc(
							SetTransferBufferSizeOperation.description)								
					.setSyntax(
							"set transfer buffer size <Buffer Size> {bytes | Kb | Mb}"
					).setExamples(
							"set transfer buffer size 10 Mb"
					),					

							
					new HelpEntry("list datastore properties").setAvailableInRuntime(true).setDesc(
							"Returns list of datastore properties with values.")
					.setSyntax(
							"list datastore properties"
					),				
													
					new HelpEntry("set datastore property").setAvailableInRuntime(true).setDesc(
							"Sets datastore property.\n" +
							"\n" +
							"The following operations are supported:\n" + 
							"\n" +
							"set datastore property dtspace.cache_size <SizeInKilobytes>\n" + 
							"set datastore property dtspace.cache_rows <NumberOfCachedRows>\n" +
							"set datastore property dtspace.cache_file_scale { 8 | 16 | 32 | 64 | 128 }\n" +
							"set datastore property dtspace.defrag_limit <LimitInPercent>\n" +
							"set datastore property dtspace.incremental_backup { true | false }\n" + 
							"set datastore property dtspace.default_dataspace <DataspaceName>\n" +
							"set datastore property dtspace.result_max_memory_rows <RowsNumber>\n" +
							"set datastore property dtspace.default_memory_model { memory | logged | persistent }\n" +
							"set datastore property dtspace.tx_isolation_level {serialized|read commited}\n" +
							"set datastore property file.allow_full_path { true | false }\n" + 
							"set datastore property file.quoted { true | false }\n" + 
							"set datastore property file.all_quoted { true | false }\n" + 
							"set datastore property file.ignore_first { true | false }\n" + 
							"set datastore property file.ignore_first_lines <RowsNumber>\n" + 
							"set datastore property file.fs <FieldSeparator>\n" + 
							"set datastore property file.vs <VarcharSeparator>\n" + 
							"set datastore property file.lvs <LongVarcharSeparator>\n" + 
							"set datastore property file.encoding <FileEncoding>\n" + 
							"set datastore property file.cache_scale { 8 | 16 }\n" +
							"set datastore property file.cache_size_scale { 6 | 8 | 10 | 12 | 14 | 16 | 18 | 20 }\n" + 
							"set datastore property file.compression_block_size <CompressionBlockSizeInBytes>\n" +
							"set datastore property dtspace.applog { 0 | 1 | 2 | 3 }\n" +
							"set datastore property runtime.gc_interval <NumberOfRowOperations>\n" +
							"set datastore property sql.ref_integrity { true | false }\n" +
							"set datastore property dtspace.tx_management { locks | mvlocks | mvcc }\n" + 
							"set datastore property dtspace.lob_file_scale {1 | 2 | 4 | 8 | 16 | 32}\n" + 
							"set datastore property dtspace.lob_in_mem { false | true }\n" + 
							"set datastore property dtspace.extended_sql_audit { false | true }\n" + 
							"set datastore property dtspace.script_format { text | compressed }\n" + 
							"set datastore property dtspace.nio_data_file { true | false }\n" + 
							"set datastore property dtspace.nio_max_size <SizeInMegabytes>\n" + 
							"set datastore property dtspace.log_data { true | false }\n" + 
							"set datastore property dtspace.log_size <SizeInMegabytes>\n" + 
							"set datastore property dtspace.write_delay_millis { <DelayInMillis> | true | false }\n" + 
							"set datastore property sql.enforce_names { true | false }\n" + 
							"set datastore property sql.enforce_refs { true | false }\n" + 
							"set datastore property sql.enforce_size { true | false }\n" + 
							"set datastore property sql.enforce_types { true | false }\n" + 
							"set datastore property sql.enforce_tdc_delete { true | false }\n" + 
							"set datastore property sql.enforce_tdc_update { true | false }\n" + 
							"set datastore property sql.string_precision <PrecisionValue>\n" + 
							"set datastore property jdbc.translate_tti_types { true | false }\n" + 
							"set datastore property sql.concat_nulls { true | false }\n" + 
							"set datastore property sql.unique_nulls { true | false }\n" + 
							"set datastore property sql.convert_trunc { true | false }\n" + 
							"set datastore property sql.pad_space { true | false }\n" +
							"set datastore property dtspace.checkpoint_interval <Interval> [{ s | m | h }]\n" +
							"set datastore property dtspace.typesafe { true | false }\n" +
							"set datastore property dtspace.timezone <TimeZoneID>\n" +
							"set datastore property dtspace.checkpoint_interval_critical <value> [{ s | m | h }]\n" +
							"set datastore property dtspace.checkpoint_interval_repeat <count>\n" +
							"set datastore property dtspace.checkpoint_lock_timeout1 <value> [{ s | m | h }]\n" +
							"set datastore property dtspace.checkpoint_lock_timeout2 <value> [{ s | m | h }]\n" +
							"set datastore property dtspace.log_size_critical <value in mb>\n" +
							"set datastore property dtspace.cache_free_count_scale <value>\n" +
							"set datastore property dtspace.exception_log_processing { true  | false }\n" +
							"set datastore property dtspace.files_readonly { true  | false }\n" +
							"set datastore property dtspace.flob_location_path '<path>'\n" +
							"set datastore property dtspace.readonly { true  | false }\n" +
							"set datastore property dtspace.temp_directory '<path>'\n" +
							"set datastore property dtspace.tx_conflict_rollback { true  | false }\n" +
							"set datastore property qspace.expiration_interval <value in seconds>\n" +
							"set datastore property sql.compare_in_locale { true  | false }\n" +
							"set datastore property sql.enforce_strict_size { true  | false }\n" +
							""
							)
					.setSyntax(
							"set datastore property <propertyName> [=] <propertyValue>"
					).setExamples(
							"set datastore property dtspace.cache_size 10000\n" +
							"set datastore property dtspace.cache_rows 20000\n" +
							"set datastore property dtspace.cache_file_scale 8\n" + 
							"set datastore property dtspace.defrag_limit 10\n" + 
							"set datastore property dtspace.incremental_backup true\n" + 
							"set datastore property dtspace.default_dataspace TestDataspace\n" +
							"set datastore property dtspace.result_max_memory_rows 0\n" +
							"set datastore property dtspace.default_memory_model logged\n" +
							"set datastore property dtspace.tx_isolation_level read commited\n" +
							"set datastore property file.allow_full_path true\n" + 
							"set datastore property file.quoted false\n" + 
							"set datastore property file.all_quoted false\n" + 
							"set datastore property file.ignore_first true\n" + 
							"set datastore property file.ignore_first_lines 3\n" + 
							"set datastore property file.fs \\semi\n" + 
							"set datastore property file.vs \\quote\n" + 
							"set datastore property file.lvs \\apos\n" + 
							"set datastore property file.encoding UTF-8\n" + 
							"set datastore property file.cache_scale 8\n" + 
							"set datastore property file.cache_size_scale 8\n" + 
							"set datastore property file.compression_block_size 4096\n" +
							"set datastore property dtspace.applog 0\n" +
							"set datastore property runtime.gc_interval 0\n" +
							"set datastore property sql.ref_integrity true\n" +
							"set datastore property dtspace.tx_management mvcc\n" + 
							"set datastore property dtspace.lob_file_scale 1\n" + 
							"set datastore property dtspace.lob_in_mem true\n" + 
							"set datastore property dtspace.extended_sql_audit true\n" + 
							"set datastore property dtspace.script_format compressed\n" + 
							"set datastore property dtspace.nio_data_file true\n" + 
							"set datastore property dtspace.nio_max_size 256\n" + 
							"set datastore property dtspace.log_data true\n" + 
							"set datastore property dtspace.log_size 50\n" + 
							"set datastore property dtspace.write_delay_millis 500\n" + 
							"set datastore property sql.enforce_names false\n" + 
							"set datastore property sql.enforce_refs false\n" + 
							"set datastore property sql.enforce_size true\n" + 
							"set datastore property sql.enforce_types false\n" + 
							"set datastore property sql.enforce_tdc_delete true\n" + 
							"set datastore property sql.enforce_tdc_update true\n" + 
							"set datastore property sql.string_precision 32768\n" + 
							"set datastore property jdbc.translate_tti_types false\n" + 
							"set datastore property sql.concat_nulls true\n" + 
							"set datastore property sql.unique_nulls true\n" + 
							"set datastore property sql.convert_trunc true\n" + 
							"set datastore property sql.pad_space true\n" +
							"set datastore property dtspace.checkpoint_interval 1h\n" +
							"set datastore property dtspace.typesafe true"
					).setAdmin(true),
					
					new HelpEntry("create text index").setAvailableInRuntime(false).setDesc(
							"Creates a text search index for one or more specified collections.\n" +
							"Multiple tuples (or columns) may be specified for one index. Note \n" +
							"that the associate FIND query will return all rows that match the\n" +
							"index search criteria so use of a Primary Key is recommended.\n" +
							"\n" +
							"Performance of atomic transactions against indexed collections can\n" +
							"be improved by specifying a Change Commit strategy (see below).\n" +
							"\n" +
							"Parameters:\n" +
							"\n" +
							"    IndexName           - the unique name of the index.\n" +
							"    CollectionNameN     - the name of the collection that contains tuples included\n" +
							"                          in the full-text index.\n" +
							"    ColN                - specifies the name of collection tuple. If tuples are not specified \n" +
							"                          then all the tuples with string type will be added to the full-text index.\n" +
							"    TimeInterval        - the number of seconds to wait between auto-commit operations for \n" +
							"                          this index.\n" +
							"    ChangeBufferSize    - the size of buffer that holds uncommitted changes. When the \n" +
							"                          buffer fills to capacity a COMMIT operation will be triggered \n" +
							"                          on this index, regardless of TimeInterval.\n" +
							"    explicit-collection - instructs the INDEX mechanism to generate element name/value pairs for collections such as Lists or Arrays. \n" +
							"                          This is useful if you need to later search for such pairs in text derived from a complex object.  See example below.")
							.setSyntax(
									"create text index <indexname> [ if not exists ] \n" +
									"    on <collectionname1>[(col1, col2,...)], <collectionname2>[(col1, col2,...)], ... \n" +
								"        change commit ( <TimeInterval>, <ChangeBufferSize>) [ explicit-collection ]")
							.setExamples(
									"create text index ProductIdx on films(title, description), books(title, description)\n" +
									"create text index ProductIdx on films(title, description), books(title, description) change commit (120, 500)\n" +
									"create text index ProductIdx on films explicit-collection"
							).setInitialVersion("3.8 Build 1") ,	
							
							new HelpEntry("describe text index").setAvailableInRuntime(false).setDesc(
									"Shows metadata of the specified full-text index."
									).setSyntax(
									"describe text index <IndexName>"
							),			
									
							new HelpEntry("drop text index").setAvailableInRuntime(false).setDesc(
									"Drops specified full-text index"
									).setSyntax(
									"drop text index <IndexName> [ if exists ]"
							).addTag(Tag.DROP).setExamples("drop text index TestIdx"),	
												
							new HelpEntry("reindex").setAvailableInRuntime(true).setDesc(
									"Re-indexes specified full-text index"
									).setSyntax(
									"reindex { text | rpl } [ <IndexName> ]"
							).setExamples("reindex text TestIdx\nreindex rpl").setInitialVersion("3.8 Build 14"),	
											
							new HelpEntry("list text indexes").setAvailableInRuntime(false).setDesc(
									"Returns list of full-text indexes"
									).setSyntax(
									"list text indexes"
							),			
							
							new HelpEntry("find").setAvailableInRuntime(false).addTag(Tag.FIND).setDesc(
									"Performs linguistic searches against text data in full-text indexes\n" +
									"\n" +
									"<u>Parameters:</u>\n" +
									"\n" +
									"    text         - Specifies that a token or phrase will be searched in the index space.\n" +
									"                   Search is not case sensitive and matches on the exact token (word) \n" +
								    "                   or sequence of tokens. \n" +
								    "\n" +
								    "    match        - Specifies search criteria using Lucene query syntax and allows for partial\n" +
								    "                   matching using wild card, inclusion or exclusion characters as well as grouping\n" +
								    "                   using parenthesis to create compound tokens.\n" +
								    "\n" +
								    "    collection   - Search one or more tuples (columns) in a collection for matching values.  Columns \n" +
								    "                   must be indexed in order to be used in a search.  when searching a collection and\n" +
								    "                   specifying multiple tuples, the resulting key will consider all columns.\n" +
								    "\n" +
								    "    index        - Search a particular index space that may be comprised of many collections \n" +
								    "\n" +
								    "    *            - search in all indexes of the current dataspace\n" +
									"\n" +
									"\n" +
									"    The following modifiers specify the order in which results are returned based on term frequency \n" +
								    "    across documents or contents of a single document.  These settings tune the Text Scoring system \n" +
									"    and may be further used to determine relevance and semantic context of the returned results.\n" +
								    "\n" +
								    "    frequency    - Enables term's frequency processing in a document.  High frequency may be indicative of relevance,\n" +
									"                   however a low frequency (inverse frequency) may also be a useful indicator.\n" +
								    "\n" +
									"    comatch      - Enables inverse document frequency processing. This measures of how often the term appears across \n" +
									"                   the index.  It may also be used as a relevant semantic hint. Low frequency may be more meaningful \n" +
								    "                   in certain cases.\n" +
									"\n" +
									"    docsize      - Enables measure of term importance compared to the total number of terms (features) in a document.\n" +
									"\n" +
									"    asc | desc   - Specifies whether to sort the query results in descending or ascending order by score.\n" +
									"\n" +
									"    return       - Specifies which tuples (fields) should be part of the result.  It may be used to return specific \n" +
									"                   columns in a predicate table (which is part of the index) or returns statistics of the search,\n" +
								    "                   indicating Collection, Tuple and Key where the matched term appears.\n" +
								    "\n" +
								    "                   If the option is not specified then the query result contains the following columns:\n" +
								    "\n" +
								    "                   tuple        - collection tuple name\n" +
								    "                   collection   - collection name\n" +
								    "                   key          - appropriate collection primary key value\n" +
									"                   index used   - full-text index\n" +
								    "                   tf           - term frequency score\n" +
								    "                   idf          - inverse document frequency score \n" +
								    "                   lengthnorm   - length normalization score\n" +
								    "                   score        - total score\n" +
								    "                   relevance    - total score percentage\n" +
								    "                   entries      - returns location of search tokens in a document as a series of off-set entries.\n" +
									"                                  useful if Highlight tools need emphasis information.\n" +
								    "                   fragment     - returns the entire text fragment with search  tokens decorated using Bold HTML tag\n" +
								    "\n" +
									"                   The following fields may also be included in the result set specified by RETURN clause:\n" +
									"\n" +
									"                   score, tuple, collection, relevance\n" +
									"\n" +
								    "<u>Overview:</u>\n" +
								    "\n" +
								    "FIND TEXT performs a literal search of the text index using simple Boolean directives or EQUAL, AND, OR and returns\n" +
								    "either results or Key and Tuple names sorted by statistical relevance or term frequency.\n" +
								    "\n" +
								    "\t<i>find text 'respiratory' in index icd10_codes return (who_ICD10_codes.ICD10_code, who_ICD10_codes.description_FY2020)</i>\n" +
								    "\n" +
								    "Returns the columns ICD10_code and description_FY2020 for every row that has the word 'respiratory' in the index.\n" +
								    "The term 'respiratory' is matched to all entries in the Text Index and then the result is filtered again.\n" +
								    "\n" +
								    "This query automatically filters out any results that are not part of the who_ICD10_codes collection. It is useful for \n" +
								    "returning Row Sets that can be further used in dynamic JOIN operations with other collections.  For example you can \n" +
								    "search h index by description_FY2020, but JOIN to other collections using ICD10_code. \n" +
								    "\n" +
								    "\t<i>find text 'Mary Poppins' in collection books(title, description)</i> \n" +
								    "\n" +
									"Returns a list of Tuples, Collections and Keys that contain the text 'Mary Poppins'.  Either tuple (column)\n" +
								    "may contain the text.  The result in this case is a so-called tuple-heap of fields and key values from a specific \n" +
									"collection.  \n" +
									"\n" +
									"Result Keys are automatically sorted by Relevance Score. Since a key represents a Row (or tuple set), and\n" +
									"in this case a single collection is searched, tuple sets that have the highest occurrence of the term are \n" +
									"seen as more relevant.  For example if 'Mary Poppins' occurs in title and description, the set (row) is \n" +
									"seen as more relevant than if the term occurred in only one of the columns.  \n" +
									"\n" +
									"The relevance predicate allows users to control how Relevance Score is calculated to some extent.  See\n" +
									"documentation of this option for further information. \n" +
									"\n" +
									"\t<i>find text 'Mary Poppins' in collection books</i>\n" +
									"\n" +
									"In this case we do not specify the tuples to be searched.  Any tuple that is part of the index will be searched.\n" +
									"And similarly, if all dataspace collections across all indices need to be searched, we can use the following:\n" +
									"\n" +
									"\t<i>find text 'Mary Poppins' in *</i>\n" +
									"\n" +
									"To search in a specific text index use the following command.  A text index scope is the Dataspace.  Hence\n" +
									"searching a specific index can search multiple collections but only in the same Dataspace.\n" +
									"\n" +
									"\t<i>find text 'Mary Poppins' in index myIndex</i>\n" +
									"\n" +
									"Text search is a literal search.  It allows basic EQUAL, AND, OR expressions to be implicitly evaluated\n" +
									"across tuples.  Specifying multiple tuples will implicitly perform an OR test.  Using a + directive allows\n" +
									"users to specify AND conditions.  For example: \n" +
									"\n" +
									"\t<i>find text 'Mary Poppins' in collection books(title + description)</i>\n" +
									"\n" +
									"In this case every tuple occurrence for AND condition is returned, grouped by Key.  Due to the\n" +
									"simple, Boolean nature of the search, FIND TEXT offers the best performance. \n" +
									"\n" +
									"FIND MATCH allows users to specify a query that includes wild card and regular expression directives.\n" +
									"Terms (words) are not evaluated as literals.  They are seen as term tokens with expression modifiers.  \n" +
									"Separating each word with a SPACE results in implicit OR behavior.\n" +
									"\n" +
									"\t<i>find match (Mary Poppins) in collection books(title, description)</i> \n" +
									"\n" +
									"This returns all Keys and Tuples where either 'Mary' or 'Poppins' are found.   Relevance is calculated\n" +
									"based on term frequency in a given tuple set (row).\n" +
									"\n" +
									"To combine terms into a literal the following directives should be used:\n" +
									"\n" +
									"\t<i>find match ('Mary Poppins') in collection books(title, description)</i> \n" +
									"\n" +
									"Note that we are following the standard Lucene Query syntax with one notable exception: the use\n" +
									"of single quotes.  This is done to conform to ANSII SQL standards wherein double quotes denote a\n" +
									"quoted identifier and single quotes are used for literals.\n" +
									"\n" +
									"To search for 'Mary Poppins' or 'Mary' we can use the following:\n" +
									"\n" +
									"\t<i>find match ({Mary Poppins} OR Mary) in collection books(title, description)</i>\n" +
									"\n" +
									"In the above case, the sequence of terms is important.  'Poppins' must follow 'Mary' and the\n" +
									"term 'Poppins' appearing by itself will be excluded.  To find a match using either term regardless\n" +
									"of sequence use:\n" +
									"\n" +
									"\t<i>find match (+Mary +Poppins) in collection books(title, description)</i>\n" +
									"\n" +
									"and similarly, negation can be achieved like so:\n" +
									"\n" +
									"\t<i>find match (+Mary -Poppins) in collection books(title, description)</i>\n" +
									"\n" +
									"Term boosting and all standard Lucene query syntax are supported.  For example to boost the\n" +
									"relevance of 'Poppins' use:\n" +
									"\n" +
									"\t<i>find match (Mary Poppins^5) in *</i>\n" +
									"\n" +
									"This will look for 'Mary' or 'Poppins' and assign a higher score to tuple sets that have 'Poppins' \n" +
									"in their content.  See relevance option for how to sort and score boosted content.\n" +
									"\n" +
									"Wildcard substitution may be used to search for terms that begin or end with certain characters:\n" +
									"\n" +
									"\t<i>find match (Mar*) in *</i>\n" +
									"\n" +
									"or you can search for terms ending with some characters.  However, note that ENDS-WITH\n" +
									"operations may be extremely slow and resource intensive on large indices due to post retrieval \n" +
									"sorting that has to occur:\n" +
									"\n" +
									"\t<i>find match (*Mar) in *</i>\n" +
									"\n" +
									"Caution and common sense experimentation should be exercised when using wildcards at the\n" +
									"beginning of a term.\n" +
									"\n" +
									"Combinations of directives may also be provided to effect a so-called fuzzy search of approximate\n" +
									"terms and their combinations:\n" +
									"\n" +
									"\t<i>find match (+Mar* +Pop*) in *</i>\n" +
									"\n" +
									"You can further control the search logic by using groups.  Lucene syntax is fully supported for\n" +
									"GROUP usage.  For example to find 'Mary' or 'Jerry' that is also a 'Poppins' use:\n" +
									"\n" +
									"\t<i>find match ( (Mary OR Jerry) +Poppins ) in *</i>\n" +
									"" 
									).setSyntax(
									"find { text '<text>' | match (<query>) }\n" +
								    "    in  { collection <collectionname1>(col1, col2,...), <collectionname2>(col1, col2,...),...\n" +
								    "        | index <indexname1>, <indexname2>,... | * }\n" +
								    "    [ relevance ( frequency={ on | off}, comatch={ on | off }, docsize={ on | off } )]\n" +
								    "    [ asc | desc ]\n" +
								    "    [ return ( [<collectionname1>.]col1, [<collectionname2>.]col2,... ) ]\n" +
								    "    [ top <nn> ]"
								)
								.setExamples("\n" +
											 "<i>find text 'respiratory' in index icd10_codes return (who_ICD10_codes.ICD10_code, who_ICD10_codes.description_FY2020)</i>\n" +
											 "<i>find text 'Mary Poppins' in collection books(title, description)</i>\n" + 
											 "<i>find text 'Mary Poppins' in collection books</i>\n" +
											 "<i>find text 'Mary Poppins' in *</i>\n" +
											 "<i>find text 'Mary Poppins' in collection books(title + description)</i>\n" +
											 "<i>find match (Mary Poppins) in collection books(title, description)</i>\n" +
											 "<i>find match ({Mary Poppins} OR Mary) in collection books(title, description)</i>\n" +
											 "<i>find match (+Mary +Poppins) in collection books(title, description)</i>\n" +
											 "<i>find match (Mary Poppins^5) in *</i>\n" +
											 "<i>find match (Mar*) in *</i>\n" +
											 "<i>find match (*Mar) in *</i>\n" +
											 "<i>find match (+Mar* +Pop*) in *</i>\n" +
											 "<i>find match ( (Mary OR Jerry) +Poppins ) in *</i>\n" +				 											
											 "<i>find text 'Mary Poppins' in index ProductIdx return (books.id, books.title, score, \n" +
											 "    tuple, collection, relevance) relevance (frequency=off) asc</i>"
								),
									 
									new HelpEntry("analyze rpl find").setAvailableInRuntime(true).addTag(Tag.FIND).setDesc(
											"Performs linguistic searches against schema object definitions.\n" +
											"\n" +
											"See FIND command for additional information. The same syntax is used for querying."
									).setSyntax(
											"analyze rpl find { text | match } '<queryString>'"
									).setInitialVersion("3.8 Build 1").setExamples(
											"\n<i>analyze rpl find text 'request'</i>\n" +
											"<i>analyze rpl find text 'metricName string'</i>\n" +
											"<i>analyze rpl find match (map clusterMap)</i>\n" +
											"<i>analyze rpl find match (+map +clusterMap)</i>\n" +
											"<i>analyze rpl find match (map clusterMap^5)</i>\n" +
											""
									),
									
									new HelpEntry("reindex rpl").setAvailableInRuntime(true).setDesc(
											"Re-indexes rpl index."
											).setSyntax(
											"reindex rpl"
									).setInitialVersion("3.8 Build 1"),
									
					new HelpEntry("analyze schema find").setAvailableInRuntime(true).addTag(Tag.FIND).setDesc(
							"Performs search against schema object names\n" +
							"\n" + 
							"Parameters:\n" +
							"    query    - query to perform. Use SQL LIKE condition syntax for the query\n"
							).setSyntax(
									"analyze schema find '<query>'"
							).setExamples(
									"analyze schema find 'id'\n" +
									"analyze schema find '%title%'"
							).setInitialVersion("3.8 Build 1"),



			new HelpEntry("analyze log file").setAvailableInRuntime(true).setDesc(
			"Analyzes log file to detect its records structure and record timestamps.\n"  +
			"Also the command provides syntax that can be used in 'create log file table' command.\n" +
			"\n" +
			"To separate adjacent log records and handle multiline records it is needed to know log records formats, at least its unique prefix format.\n" + 
			"For example AlviTra log record looks like:\n" +
			"\n" +
			"    [01/18/19 14:41:54.120] [TRACE] [INFO ] [com.alvitra.runtime.RuntimeContext] Opening Dataspace Manager...\n" +
			"\n" +
			"AlviTra log record starts with timestamp, trace word and trace level.\n" +
			"\n" +
			"Alvitra filter can be specified using the following placeholders:\n" +
			"   - N  - number\n" +
			"   - d  - digit\n" +
			"   - W  - word including digits\n" +
			"   - CN - class name\n" +
			"   - IP - IP address\n" +
			"   - QS - quoted string\n" +
			"   - all other symbols - delimiters stay as they are\n" +
			"   - there can be zero or more whitespaces between delimiter and others\n" +
			"   - space in the filter means one or more spaces\n" +
			"\n" +
			"Alvitra log records start filter can be described as following:\n" +
			"   [N/N/N N:N:N.N] [W] [W] [CN] W W W...\n" +
			"Timestamp filter can be defined as:\n" +
			"   N/N/N N:N:N.N\n" +
			"Timestamp format can defined as:\n" +
			"   MM/dd/yy HH:mm:ss.SSS\n" +
			"\n" +			
			"Timestamp format should be specified using Java date format syntax:\n" +
			"\n" +
			"  Letter   Date or Time Component            Presentation         Examples\n" +
			"  G        Era designator                    Text                 AD\n" +
			"  y        Year                              Year                 1996; 96\n" +
			"  Y        Week year                         Year                 2009; 09\n" +
			"  M        Month in year (context sensitive) Month                July; Jul; 07\n" +
			"  L        Month in year (standalone form)   Month                July; Jul; 07\n" +
			"  w        Week in year                      Number               27\n" +
			"  W        Week in month                     Number               2\n" +
			"  D        Day in year                       Number               189\n" +
			"  d        Day in month                      Number               10\n" +
			"  F        Day of week in month              Number               2\n" +
			"  E        Day name in week                  Text                 Tuesday; Tue\n" +
			"  u        Day number of week (1 = Monday, ) Number               1\n" +
			"  a        Am/pm marker                      Text                 PM\n" +
			"  H        Hour in day (0-23)                Number               0\n" +
			"  k        Hour in day (1-24)                Number               24\n" +
			"  K        Hour in am/pm (0-11)              Number               0\n" +
			"  h        Hour in am/pm (1-12)              Number               12\n" +
			"  m        Minute in hour                    Number               30\n" +
			"  s        Second in minute                  Number               55\n" +
			"  S        Millisecond                       Number               978\n" +
			"  z        Time zone                         General time zone    Pacific Standard Time; PST; GMT-08:00\n" +
			"  Z        Time zone                         RFC 822 time zone    -0800; +0800\n" +
			"  X        Time zone                         ISO 8601 time zone   -08; +08; Z\n" +
			"  XX       Time zone                         ISO 8601 time zone   -0800; +0800\n" +
			"  XXX      Time zone                         ISO 8601 time zone   -08:00; +08:00\n" +
			"\n" +
			"\n" +
			"By default date and timestamp are serialized in local timezone. To append timezone name/value use z,Z or X placeholders.\n" +
			"To serialize date or timestamp in UTC timezone, append 'Z' placeholder to the end: yyyy-MM-dd'T'HH:mm:ss'Z'\n" +
			"\n" +
			"The following date/timestamp formats are also used as default during date/timestamp deserialization:\n" +
			"   yyyy-MM-dd'T'HH:mm:ss\n" +
			"   yyyy-MM-dd'T'HH:mm:ss.SSS\n" +
			"   yyyy-MM-dd'T'HH:mm:ssX\n" +
			"   yyyy-MM-dd'T'HH:mm:ss.SSSX\n" +
			"   yyyy-MM-dd'T'HH:mm:ssXX\n" +
			"   yyyy-MM-dd'T'HH:mm:ss.SSSXX\n" +
			"   yyyy-MM-dd'T'HH:mm:ssXXX\n" +
			"   yyyy-MM-dd'T'HH:mm:ss.SSSXXX\n" +
			"   yyyy-MM-dd'T'HH:mm:ss z\n" +
			"   yyyy-MM-dd'T'HH:mm:ss.SSS z\n" +
			"\n" +
			"Default Dataspace formats (used in dataspace queries, and displayed in console):\n" +
			"   yyyy-MM-dd HH:mm:ss - date\n" +
			"   MM-yyyy-dd - sqldate\n" +
			"   ss:HH:mm - sqltime\n" +
			"   MM-yyyy-dd HH:mm:ss.SSS - sqltimestamp\n" +
			"\n" +
			"Other formats:\n" +
			"\n" +
			"   MM/dd/yy HH:mm:ss.SSS\n" +
			"   yyyy-MM-dd'T'HH:mm:ssX\n" +
			"   yyyy-MM-dd'T'HH:mm:ss'Z'\n" +
			"\n" +
			"Date unit samples:\n" +
			"    date.toString(now(), 'yyyy-MM-dd HH:mm:ss.SSS')\n" +
			"    date.toString(now(), 'yyyy-MM-dd''T''HH:mm:ss.SSSXXX')\n" +
			"    date.toString(now(), 'yyyy-MM-dd HH:mm:ss.SSS z')\n" +
			"    date.toString(now(), 'yyyy-MM-dd''T''HH:mm:ss.SSS''Z''')\n" +
			"\n" +
			"    date.fromString('2024-03-22T06:44:56.156Z')\n" +
			"    date.fromString('2024-03-22T06:44:56.156+03')\n" +
			"    date.fromString('2024-03-22T06:44:56.156 PST')\n" +
			"\n"+
			"\n"+
			"\n"+
			"If result 'timestamp pattern' is n/a then it is not possible to determine timestamp from provided log.\n" + 
			"If result 'timestamp java format' is n/a then it is not possible to determine timestamp format from provided log.\n" + 
			"If result 'timestamp pattern' is n/a try to specify 'timestamp java format' in command.\n"
			+ dropboxHelp("filename")).setSyntax(
					"analyze log file <filename> [ first lines <count> ] [ sample rate <rate> ] [ timestamp java format <format> ]"
			).setExamples(
					"analyze log file mylog.log timestamp java format MM/dd/yy HH:mm:ss.SSS"
			).setInitialVersion("3.7 Build 1"),

			new HelpEntry("comment").setAvailableInRuntime(false).setDesc(
					"Adds a comment to the schema object metadata.\n" +
					"The comment can be later read from 'describe' command.\n" +
					"\n" +
					"Parameters:\n" +
					"\n" +
					"    on { <schema object type> } - specifies schema object type\n" +
					"                                      collection  - collection schema type\n" +
					"                                      table       - table collection\n" +
					"                                      queue       - queue collection\n" +
					"                                      file        - file table collection\n" +
					"                                      column      - table column type\n" +
					"                                      tuple       - is synonym for column\n" +
					"                                      rpl         - refers to a function and Actor"
			).setSyntax(
					"comment on { collection | table | queue | file | column | tuple | rpl } is <comment> "
			).setExamples(
					"comment on collection TestCol is 'This is a test collection'\n" +
					"comment on column TestCol.name is 'This is a name column'"
			),

			new HelpEntry("describe directory table").setAvailableInRuntime(false).setDesc(
					"Describes a directory table or directory table files.\n" +
					"If 'tuples' option is specified it returns a row."
			).setSyntax(
					"describe directory table <table name> [ file < file name> ] [ tuples ]"
			).setExamples(
					"describe directory table Logs\n" +
					"describe directory table Logs tuples\n" +
					"describe directory table Logs file 'main.log'\n" +
					"describe directory table Logs file 'main.log' tuples"
			),			

					new HelpEntry("print").setAvailableInRuntime(true).setDesc(
					"Asynchronously sends argument message to console."
					).setSyntax(
						"print(<variable>)"
					).setExamples(
						"print('hello message')"
					),

					new HelpEntry("exec immediate").setAvailableInRuntime(true).setDesc(
					"Compiles and execute DSQL statement in current session.\n" +
					"First argument should be a string that represents DSQL statement. Remaining arguments represent DSQL statement arguments.\n" +
					"Arguments should be marked as ?(question) mark in the DSQL statement.\n" +
					"Also placeholders like @var can be used. In this case they will be replaced with variable value."
					).setSyntax(
						"exec immediate('<statement>'[, <arg1>, <arg2>, ... <argN>])"
					).setExamples(
						"exec immediate('select id, name from employees where age > ?', ageVariable)\n" +
						"exec immediate('create dataspace @dsname like @anotherdsname)"
					),						
		
					new HelpEntry("explain plan for").setAvailableInRuntime(true).setDesc(
					"Can be used with any query to get a detailed list of the elements in the execution plan.\n" +
					"This list includes the indexes used for performing the query and can be used to optimise the query or to add indexes to tables.\n"					
					)
					.setSyntax(
							"explain plan [ as json ] for { select ... | delete ... | insert ... | update ...};\n"
					).setExamples(
							"explain plan for select Name from Employees where id=10"
					),	
					
			new HelpEntry("save").setAvailableInRuntime(false).addTag(Tag.DUMP).setSyntax(
					"save (<statement>) as { csv | xml | json } [ no header ] [ quoted ] at '< file>'\n"
					).setDesc(
							"Saves DSQL query results as CSV, XML or JSON file format.\n" +
							"\n" +
							"Parameters:\n" +
							"    CSV | XML | JSON  - file format\n" +
							"    no header         - do not write column name into the first line of the result\n" +
							"    quoted            - surround column data with quotes"
					).setExamples(
							"save ('select * from users') as csv at 'c:/AlviTra/dumps/users.csv'\n" +
							"save ('select * from users') as csv no header quoted at 'c:/AlviTra/dumps/users.csv'\n" +
							"save ('select * from users where id = ?', 2) as csv at 'c:/AlviTra/dumps/users.csv'\n" +
							"save ('select * from table(test_foo())') as csv no header quoted at 'c:/AlviTra/dumps/users.csv'"

					),

			// no description, syntax or examples for this entry
			new HelpEntry("help function").setAvailableInRuntime(true),
					
							new HelpEntry("export semagraph for").setAvailableInRuntime(false).setScope(DataspaceType.FSPACE, DataspaceType.TSPACE).setOperationVisibleChecker(semagraphOperationsVisibleChecker).setDesc(
									"Exports semagraph service as a table.\n"
							).setSyntax(
									"export semagraph for <service name> [ as <table name>]\n"
							).setExamples(
									"export semagraph for MyService as MyTable"
							),

							new HelpEntry("select for nearest").setAvailableInRuntime(true).setOperationVisibleChecker(semagraphOperationsVisibleChecker).setDesc(
									"Implements the Semagraph FIND NEAREST operation and returns a row set of TERM and SCORE combinations.\n" +
									"EVAL evaluates an expression of Semagraph query such as ('man' \u2013 'woman' + 'king') and\n" +
									"supports variable assignment such as (var1 \u2013 var2 + 'king')"
							).setSyntax(
									"select for nearest { top <number> | count(*) } term,score from <table> [ where eval (<term expression>) ] [ and score { > | >= } <score>]\n"
							).setExamples(
									"select for nearest count(*) from MyDictionary\n" + 
									"select for nearest term,score from MyDictionary where eval('dirty')\n" +
									"select for nearest top 10 term, score from MyDictionary where eval('dirty') and score >= 0.8\n" +
									"select for nearest top 10 term, score from MyDictionary where eval('man' - 'women' + 'king')"
							),
							
							new HelpEntry("select for similarity").setAvailableInRuntime(true).setOperationVisibleChecker(semagraphOperationsVisibleChecker).setDesc(
									"Implements the Semagraph CALCULATE SIMILARITY operation and returns a row set of 1 row with SCORE column of similarity between specified expressions.\n" +
									"EVAL evaluates an expression of Semagraph query such as ('man' \u2013 'woman' + 'king') and supports variable assignment such as (var1 \u2013 var2 + 'king')"
							).setSyntax(
									"select for similarity score from <table> where eval (<term expression1>, <term expresson2>)\n"
							).setExamples(
									"select for similarity score from MyDictionary where eval('dirty', 'clean')\n"
							),
							
							new HelpEntry("select for classify").setAvailableInRuntime(true).setOperationVisibleChecker(semagraphOperationsVisibleChecker).setDesc(
									"Implements the Semagraph CLASSIFY operation and returns a row set of cluster indexes and associative arrays of terms.\n" +
									"EVAL evaluates an expression of Semagraph query such as ('man' \u2013 'woman' + 'king') and supports variable assignment such as (var1 \u2013 var2 + 'king')\n" +
									"If a term expression in the EVAL array is not in the model a Cluster named -1 is created and the term is added to its SET.\n"
							).setSyntax(
									"select for classify <cluster count> cluster [as <alias>], set [as <alias>] from <table> where eval (<term expression1>, <term expresson2>, ...)\n"
							).setExamples(
									"select for classify 2 cluster as index, set as [my terms] from MyDictionary where eval('dirty', 'clean', 'unclean', 'spotless')\n"
							),							

							new HelpEntry("describe producer").setAvailableInRuntime(false).setDesc(
									"Shows information about an event producer associated with the current dataspace component.\n" +
									"\n" +
									"Parameters:\n" +
									"\n" +
									"   events - Shows information about all events bound to the current event producer."
							).setSyntax(
									"describe producer [events]\n"
							),
							
							new HelpEntry("create facets").setAvailableInRuntime(true).setDesc(
									"Creates a facet set.\n" +
									"\n" +
									"A facet set is similar to a Hash Map that can be used for indirect (inferred) data projections.\n" +
									"\n" +
									ASPECTS_FACETS_SUPPORTED_TYPES +
									"\n" +
									"Facets can be inserted into collection using the following syntax:\n" +
									"\n" +
									"    insert into mycollection (1, facets{(name 'North America'), (population 1234), (lang 'en')})\n" +
									"\n" +
									"Parameters:\n" +
									"\n" +
									"   indexed - implies that when used in a TABLE declaration, a Text Index is automatically created for this column\n" +
									"   static  - static facet set does not allow addition or removal of keys\n" +
									"\n" +
									"Collection sets (rows) can be JOINED to create projections based on complete or partial Key and Value match conditions.\n" +
									"This is accomplished using FACET JOIN syntax. Unlike Relational Set projections (SQL JOINS), that are created by\n" +
									"specifying direct equality operators, FACET JOINS use indirect means of relationship discovery between rows in\n" + 
									"collections. Meaning they can use Key names, Values or a combination of these elements to relate data.\n" + 
									"\n" +
									"A DEGREE of relationship can also be specified to give the query processor a hint as to how deep a relationship between\n" + 
									"the elements can be. For example, KEY ANY will instruct the engine to match on any KEY name that occurs in source and\n" +
									"target collection. A match based on KEY DEGREE 3 indicates that sets (rows) are only considered matching if at least\n" +
									"3 KEY names are the same.\n" +
									"\n" +
									"Since candidate JOIN data references are not direct (not based on tuple equality), this is considered an Inference Join.\n" +
									"And any queries that make use of this capability are called Inference Queries. FACET values can be derived via some\n" + 
									"DSQL computing expressions, populated by external processes or generated using Cognitive AI services. This allows data\n" + 
									"relationships or inferences to be defined using Machine Learning techniques rather than SQL programming procedures.\n" +
									"\n" +
									"FACET JOIN relationships can be specified as LINKS, allowing the Inferences to be used during EXPAND, UNNEST and\n" +
									"UNFOLD operations.\n" +
									"\n" +
									"Facet values are typed. They can be declared as any SQL primitive type, including Date or Timestamp, and they can\n" + 
									"also de declared as Semantic Types (objects). During JOIN or SELECT operations, semantic types are serialize into\n" + 
									"human-readable form (JSON) and compared for equality. Schema differences are treated as semantic differences and are\n" + 
									"evaluated as FALSE is schema elements are missing. To be considered equal, data objects must truly be clones. Their\n" +  
									"schema and content must match. For opaque types (object tuples with no specific type), Hyponymy JOINS and queries can\n" +
								    "be affected by using functions that allow you to discern if a stored object is an INSTANCE OF a specific semantic type.\n" +
								    "This is currently not supported for JOIN or LINK declarations but ay be performed using standard DSQL SELECT syntax.\n" +
								    "\n" +
								    "Expanded Equality Syntax for Value Comparison:\n" +
								    "\n" +
									"{ GT | LT } VALUES  - specifies that the values are considered TRUE if Target is Same, Less Than or Greater Than\n" + 
									"Source value, depending on the hint.  Source value is used as a basis for comparison.  This hint is applicable only to\n" + 
									"Numeric, Date or Timestamp values.  These hints applied against all other data types will raise an error.\n" +
								    "\n" +
									"{ STARTS WITH | ENDS WITH | CONTAINS | SOUNDEX } VALUES applies to text elements and evaluates the Target value text as a\n" +
									"single entity.  For Sources, only the first WORD in the value is evaluated. No processing occurs after the first space.\n" +
									"For all operations the Source value  (first word) is compared to the Target value text. This can be useful in comparing\n" + 
									"for basic similarity, intent or reference (when using CONTAINS). The SOUNDEX hint instructs the engine to chose the\n" +
									"first word in both Source and Target elements and compare using the SOUNDEX capability to check if the two elements are\n" + 
									"Homonyms (sound alike). These hints applied against all other data types will raise an error.\n" + 
								    "\n" +
									"Facet JOIN syntax:\n" +
								    "\n" +
								    "   select <tuple1>, <tuple2>, <expression> ... from <table name 1> T1\n" +
								    "          facet join <table name 2> T2 on T1.<facets source column>, T2.<facets target column>\n" +
								    "                ( { { keys | values } { any | all | none | degree <degree> } |\n" +
									"                    { gt | lt } values { any | all | none | degree <degree> } |\n" +
									"                    { starts with | ends with | contains | soundex } values { any | all | none | degree <degree> } |\n" +
								    "                  }\n" +
								    "                )\n" +
								    "\n" +
								    "Facet SELECT syntax:\n" +
								    "\n" +
								    "   select <tuple1>, <tuple2>, <expression> ... from <table name >\n" +
								    "      where <facets column> facet { contains keys { <array var> | <aspect var> | <facets var> | <map var> } |\n" +
									"                                    eq { <facets var> | <map var> } |\n" +
									"                                    match { <facets var> | <map var> } degree <degree>\n" +
									"                                  }\n" +
									"\n" +
									""
							).setSyntax(
									"create facets <name> (<key1 name> <value1 type>, <key2 name> <value2 type>,... ) [indexed] [static] [description <description>]\n"
							),
										
					new HelpEntry("list facet sets").setAvailableInRuntime(true).setAlias("list facets").setDesc(
							"Lists existing facet sets. If keys modifier is specified additional columns keys and types will be added to output."
							).setSyntax(
							"list facet sets [keys]"
					),			
									
					new HelpEntry("describe facets").setAvailableInRuntime(true).setDesc(
							"Describes facet set."
							).setSyntax(
							"describe facets <name> [{ keys | as ddl }]"
					),			
									
					new HelpEntry("drop facets").setAvailableInRuntime(true).setDesc(
							"Drops facet set."
							).setSyntax(
						"drop facets <name> [ if exists ]"
					),									
											
									
							new HelpEntry("create aspects").setAvailableInRuntime(true).setDesc(
									"Creates an aspect set.\n" +
									"\n" +
									"An aspect set is similar to an Unbound Array that can be used for indirect (inferred) data projections.\n" +
									"\n" +
									ASPECTS_FACETS_SUPPORTED_TYPES +
									"\n" +
									"Aspects can be inserted into collection using the following syntax:\n" +
									"\n" +
									"    insert into mycollection (1, aspects['North America', 'France'])\n" +
									"\n" +
									"Parameters:\n" +
									"\n" +
									"   indexed - implies that when used in a TABLE declaration, a Text Index is automatically created for this column\n" +
									"\n" +
									"Collection sets (rows) can be JOINED to create projections based on complete or partial Element match conditions.\n" +
									"This is accomplished using ASPECT JOIN syntax. Unlike Relational Set projections (SQL JOINS), that are created by\n" +
									"specifying direct equality operators, ASPECT JOINS use indirect means of relationship discovery between rows in\n" + 
									"collections. Meaning they can use one or more Element values to relate data.\n" + 
									"\n" +
									"A DEGREE of relationship can also be specified to give the query processor a hint as to how deep a relationship\n" + 
									"between the elements can be. For example, ANY will instruct the engine to match on any Element value that occurs\n" +
									"in source and target collection. A match based on DEGREE 3 indicates that sets (rows) are only considered matching\n" +
									"if at least 3 Element values are the same.\n" +
									"\n" +
									"Since candidate JOIN data references are not direct (not based on tuple equality), this is considered an Inference Join.\n" +
									"And any queries that make use of this capability are called Inference Queries. ASPECT values can be derived via some\n" + 
									"DSQL computing expressions, populated by external processes or generated using Cognitive AI services. This allows data\n" + 
									"relationships or inferences to be defined using Machine Learning techniques rather than SQL programming procedures.\n" +
									"\n" +
									"ASPECT JOIN relationships can be specified as LINKS, allowing the Inferences to be used during EXPAND, UNNEST and\n" +
									"UNFOLD operations.\n" +
								    "\n" +
								    "Expanded Equality Syntax for Value Comparison:\n" +
								    "\n" +
														"{ GT | LT } VALUES - specifies that the values are considered TRUE if Target is Same, Less Than or Greater Than\n" +
														"Source value, depending on the hint. Source value is used as a basis for comparison. This hint is applicable only to\n" +
														"Numeric, Date or Timestamp values. These hints applied against all other data types will raise an error.\n" +
														"\n" +
														"{ STARTS WITH | ENDS WITH | CONTAINS | SOUNDEX } VALUES applies to text elements and evaluates the Target value text as a\n" +
														"single entity.  For Sources, only the first WORD in the value is evaluated. No processing occurs after the first space.\n" +
														"For all operations the Source value  (first word) is compared to the Target value text. This can be useful in comparing\n" + 
														"for basic similarity, intent or reference (when using CONTAINS). The SOUNDEX hint instructs the engine to chose the\n" +
														"first word in both Source and Target elements and compare using the SOUNDEX capability to check if the two elements are\n" + 
														"Homonyms (sound alike). These hints applied against all other data types will raise an error.\n" +
								    "\n" +
									"Aspect JOIN syntax:\n" +
								    "\n" +
								    "   select <tuple1>, <tuple2>, <expression> ... from <table name 1> T1\n" +
								    "          aspect join <table name 2> T2 on T1.<aspects column>, T2.<aspects column>\n" +
									"                 ( [{ gt | lt | starts with | ends with | contains | soundex } values]  { any | all | none | degree <degree> } )\n" +
								    "\n" +
								    "Aspect SELECT syntax:\n" +
								    "\n" +
								    "   select <tuple1>, <tuple2>, <expression> ... from <table name >\n" +
								    "      where <aspects column> aspect { contains keys { <array var> | <aspect var> } |\n" +
									"                                      eq { <array var> | <aspect var> } |\n" +
									"                                      match { <array var> | <aspect var> } degree <degree>\n" +
									"                                    }\n" +
									"\n" +
									""					
							).setSyntax(
									"create aspects <name>(<value type>) [indexed] [description <description>]\n"
							),			
									
					new HelpEntry("list aspect sets").setAvailableInRuntime(true).setAlias("list aspects").setDesc(
							"Lists existing aspect sets."
							).setSyntax(
							"list aspect sets"
					),			
									
					new HelpEntry("describe aspects").setAvailableInRuntime(true).setDesc(
							"Describes aspect set."
							).setSyntax(
							"describe aspects <name> [ as ddl ]"
					),			
									
					new HelpEntry("drop aspects").setAvailableInRuntime(true).setDesc(
							"Drops aspect set."
							).setSyntax(
						"drop aspects <name> [ if exists ]"
					),					
					
					
							new HelpEntry("attach metaset").setAvailableInRuntime(true).setDesc(
									"Attaches a new instance of the specified Metaset to the current dataspace.\n" +
									"\n" +
									"Once metaset is attached to dataspace it can be accessed using Metaset function unit.\n" +		
									"\n" +
									"Sample operations:\n" +
									"\n" +
									"   metaset.getName()\n" +
									"   metaset.set('mykey', 'myvalue')\n" +
									"   string mykeyvalue = metaset.get('mykey')\n" +
									"   metaset.listKeys()\n"
									).setSyntax(
									"attach metaset <name> [ at <dataspace name> ] [ if not attached ]"
									),
									
							new HelpEntry("detach metaset").setAvailableInRuntime(true).setDesc(
									"Detaches the Metaset instance from the current dataspace."
									).setSyntax(
								"detach metaset [ for <dataspace name> ]"
								),
									
					new HelpEntry("describe metaset").setAvailableInRuntime(true).setInitialVersion("3.8 Build 25").setDesc(
							"Shows information about the Metaset instance attached to the current dataspace.\n" +
							"\n" +
							"Optional parameters:\n" +
							"\n" +
							"   &lt;MetasetName&gt; - Shows information about the specified Metaset.\n" +
							"   description   - Shows a description of the Metaset.\n" +
							"   properties    - Shows a list of properties of the Metaset."
							).setSyntax(
							"describe metaset [<MetasetName>]\n" +
							"   [{description | values}]"
					).setExamples(
							"describe metaset\n" +
							"describe metaset properties\n" +
							"describe metaset description\n" +
							"describe metaset Test\n" +
							"describe metaset Test description\n" +
							"describe metaset Test properties"
					)

	};

	/**
	 * One help topic, configured by chained setters that each return this. The setters for scope,
	 * alias, description, syntax, examples and admin are package-private, so only code in this
	 * package can fill those fields. The remaining setters are public.
	 */
	public static class HelpEntry {
		private java.util.List<DataspaceType> scope;
		private String name;
		private String alias;
		private String description;
		private String syntax;
		private TreeSet<String> tags;
		private String examples;
		/**
		 * These defaults stay unless setInitialVersion or setStatus overrides them. All other
		 * fields start as null or false.
		 */
		private String initialVersion = "3.4 Build 1";
		private String status = "Current";
		private boolean admin;
		private boolean availableInRuntime;
		private OperationVisibleCondition operationVisibleChecker;

		HelpEntry(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Replaces any earlier scope with a fresh list copied from the arguments. Calling with no
		 * arguments leaves an empty list, while an entry whose scope was never set returns null
		 * from getScope.
		 */
		HelpEntry setScope(DataspaceType... scope) {
			this.scope = new ArrayList<>();
			this.scope.addAll(Arrays.asList(scope));
			return this;
		}

		/**
		 * Returns the internal list, so changes made by the caller alter this entry.
		 */
		public java.util.List<DataspaceType> getScope() {
			return scope;
		}

		HelpEntry setAlias(String alias) {
			this.alias = alias;
			return this;
		}

		public String getAlias() {
			return alias;
		}

		HelpEntry setDesc(String desc) {
			this.description = desc;
			return this;
		}

		public String getDesc() {
			return description;
		}

		HelpEntry setSyntax(String syntax) {
			this.syntax = syntax;
			return this;
		}

		public String getSyntax() {
			return syntax;
		}

		HelpEntry setExamples(String examples) {
			this.examples = examples;
			return this;
		}

		public String getExamples() {
			return examples;
		}

		/**
		 * The set is created on first use and keeps tags sorted and free of duplicates. A null tag
		 * throws NullPointerException when its label is read.
		 */
		public HelpEntry addTag(Tag tag) {
			if (tags == null) {
				tags = new TreeSet<>();
			}
			tags.add(tag.name);
			return this;
		}

		/**
		 * Null until the first addTag. After that, this is the live set rather than a copy.
		 */
		public TreeSet<String> getTags() {
			return tags;
		}

		public String getInitialVersion() {
			return initialVersion;
		}

		public HelpEntry setInitialVersion(String initialVersion) {
			this.initialVersion = initialVersion;
			return this;
		}

		public String getStatus() {
			return status;
		}

		public HelpEntry setStatus(String status) {
			this.status = status;
			return this;
		}

		HelpEntry setAdmin(boolean admin) {
			this.admin = admin;
			return this;
		}

		public boolean isAdmin() {
			return admin;
		}

		public boolean isAvailableInRuntime() {
			return availableInRuntime;
		}

		public HelpEntry setAvailableInRuntime(boolean availableInRuntime) {
			this.availableInRuntime = availableInRuntime;
			return this;
		}

		public OperationVisibleCondition getOperationVisibleChecker() {
			return operationVisibleChecker;
		}

		public HelpEntry setOperationVisibleChecker(OperationVisibleCondition operationVisibleChecker) {
			this.operationVisibleChecker = operationVisibleChecker;
			return this;
		}
	}
}
