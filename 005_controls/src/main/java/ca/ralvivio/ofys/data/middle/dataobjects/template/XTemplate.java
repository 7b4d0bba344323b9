package ca.ralvivio.ofys.data.middle.dataobjects.template;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;

import java.util.Objects;

/**
 * A text template: a name, the text it writes and the type of text it is for. A template with no
 * user is global, one with a user belongs to that user's client.
 */
public class XTemplate {

	private Integer id;

	private String name;

	private String text;

	private Integer type;

	private XCompletionProposalType type2;

	private Boolean isHtml;

	private Integer userId;

	public XTemplate() {
	}

	public XTemplate(XCompletionProposalType type, String name, String text, Integer userId) {
		setType(type.getValue());
		setType2();
		this.name = name;
		this.text = text;
		this.userId = userId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public XCompletionProposalType getType2() {
		return type2;
	}

	/**
	 * Sets the type enum from the numeric type.
	 */
	public void setType2() {
		type2 = XCompletionProposalType.fromValue(type);
	}

	public Boolean getIsHtml() {
		return isHtml;
	}

	public void setIsHtml(Boolean isHtml) {
		this.isHtml = isHtml;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * Templates are equal when they have the same id; one not stored yet is equal only to itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof XTemplate) || id == null)
			return false;
		return id.equals(((XTemplate) obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
