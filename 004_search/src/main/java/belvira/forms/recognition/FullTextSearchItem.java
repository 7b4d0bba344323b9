package belvira.forms.recognition;

/**
 * One indexed page of a form: its key (repository, form, page number), user data, content and the
 * score rank given by a search.
 */
public class FullTextSearchItem
{
	private String _repositoryName;
	private String _formName;
	private int _pageNumber;
	private String _userData;
	private String _content;
	private int _scoreRank;

	public String getRepositoryName() {
		return _repositoryName;
	}
	public void setRepositoryName(String value) {
		_repositoryName = value;
	}

	public String getFormName() {
		return _formName;
	}
	public void setFormName(String value) {
		_formName = value;
	}

	public int getPageNumber() {
		return _pageNumber;
	}
	public void setPageNumber(int value) {
		_pageNumber = value;
	}

	public String getUserData() {
		return _userData;
	}
	public void setUserData(String value) {
		_userData = value;
	}

	public String getContent() {
		return _content;
	}
	public void setContent(String value) {
		_content = value;
	}

	public int getScoreRank() {
		return _scoreRank;
	}
	public void setScoreRank(int value) {
		_scoreRank = value;
	}
}
