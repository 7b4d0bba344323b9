package lucene.benchmarking.timebased;

public class App {
	
	/**
	 * Prints a fixed greeting; the arguments are ignored.
	 */
	public static void main( String[] args) {
		System.out.println( "Hello World!" );
	}
}
