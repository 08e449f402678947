/*
 * Plain holder of one numeric choice and thirteen text slots. The constructor sets them to 0 and
 * empty strings, so a fresh instance has no null strings.
 */
package mk.com.semos.makedonikan.objekti;

public class TabDetail {

	public int IdChoise;
	public String p1;
	public String p2;
	public String p3;
	public String p4;
	public String p5;
	public String p6;
	public String p7;
	public String p8;
	public String p9;
	public String p10;
	public String p11;
	public String p12;
	public String p13;
	
	public TabDetail(){
		super();
		IdChoise = 0;
		p1 = "";
		p2 = "";
		p3 = "";
		p4 = "";
		p5 = "";
		p6 = "";
		p7 = "";
		p8 = "";
		p9 = "";
		p10 = "";
		p11 = "";
		p12 = "";
		p13 = "";
	}
}
