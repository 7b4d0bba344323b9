/*
 * Wraps an XTemplate as an editable data object with a visibility level of MINE, CLIENT or GLOBAL.
 * Getters read straight from the template. Setters of template fields write to it and mark the
 * wrapper updated, while setLevel and setTemplate do not. Identity, hash code and text form all
 * come from the wrapped template.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;

class XTemplateWrapper extends EditableDataObject
{
	private static final long serialVersionUID = 1L;
	private XTemplate template;
	private XTemplateLevel level;
	
	public static enum XTemplateLevel
	{
		MINE ,
		CLIENT,
		GLOBAL		
	}

	public XTemplateWrapper( XTemplate template, XTemplateLevel level )
	{
		// Both arguments are required. A missing one throws NullPointerException, whose message
		// says template even when level is the null one.
		if ( template == null || level == null )
			throw new NullPointerException( "template");
		setLevel( level);
		this.template = template;
		// A template with no id is flagged as new.
		if (template.getId() == null )
		{
			setNew();
		}
	}

	@Override
	public Integer getId()
	{
		return template.getId();
	}

	@Override
	public void setId(Integer id)
	{
		template.setId(id);
		setUpdated();
	}

	public String getName()
	{
		return template.getName();
	}

	public void setName(String name)
	{
		template.setName(name);
		setUpdated();
	}

	public String getText()
	{
		return template.getText();
	}

	public void setText(String text)
	{
		template.setText(text);
		this.setUpdated();
	}

	public Integer getType()
	{
		return template.getType(); 
	}

	public void setType(Integer type)
	{
		template.setType(type);
		setUpdated();
	}
	
	public String toString()
	{
		return template.toString();
	}
	
	public int hashCode()
	{
		return template.hashCode();
	}

	public XCompletionProposalType getType2()
	{
		return template.getType2();
	}

	public void setType2(XCompletionProposalType type2)
	{
		// Writes the numeric value, or null for a null type, before the template's no-argument
		// setType2 runs.
		template.setType(type2 == null ? null : type2.getValue()) ;
		template.setType2();
		setUpdated();
	}

	@Override
	public boolean equals(Object obj)
	{
		if ( obj == null ) return false;
		if ( !( obj instanceof XTemplateWrapper)) return false;
		// Two wrappers are equal when their templates are equal, whatever their levels.
		return template.equals(((XTemplateWrapper) obj).template);
	}

	public Boolean getIsHtml()
	{
		return template.getIsHtml();
	}

	public void setIsHtml(Boolean isHtml)
	{
		template.setIsHtml(isHtml);
		setUpdated();
	}

	public XTemplate getTemplate()
	{
		return template;
	}

	public XTemplateLevel getLevel()
	{
		return level;
	}

	public void setLevel(XTemplateLevel level)
	{
		this.level = level;
	}

	public void setTemplate(XTemplate template)
	{
		this.template = template;
	}
	


}
