/*
 * Plain public fields and no behaviour; every field starts at its Java default.
 */
package mk.com.semos.makedonikan.objekti;

/**
 * A book of My Books, as kept in the Books table and in GlobalA's lists.
 */
public class AKniga {

	public int IdBooks;
	public String Name;
	public String Author;
	public String ImageUrl;
	public String BookUrl;
	public String Categories;
}
