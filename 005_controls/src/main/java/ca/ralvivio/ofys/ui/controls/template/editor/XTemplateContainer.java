/*
 * Serves as the editor input holding the templates of one completion proposal type value, wrapped
 * and sorted for editing. load builds the list. A user with the SEE_ALL_TEMPLATE right gets every
 * template of the type as GLOBAL. Otherwise the most used global templates are fetched first, and
 * the most used client templates are merged in by id and marked MINE or CLIENT depending on their
 * owner. The result is sorted by name. isDirty reports the list's state and is false until a list
 * exists.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.template.editor.XTemplateWrapper.XTemplateLevel;
import ca.ralvivio.util1.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class XTemplateContainer implements IEditorInput
{
	private XCompletionProposalType type;
	private Integer typeValue;
	private EditableDataObjectList<XTemplateWrapper> list;

	/**
	 * Uses the given value for queries instead of the type's own value.
	 */
	public XTemplateContainer(XCompletionProposalType type, int value)
	{
		this.type = type;
		typeValue = value;
	}
	
	/**
	 * Takes the query value from the type itself.
	 */
	public XTemplateContainer(XCompletionProposalType type)
	{
		this.type = type;
		typeValue = type.getValue();
	}
	
	
	
	@SuppressWarnings("unchecked")
	public void load() throws Exception
	{
		list = new EditableDataObjectList<XTemplateWrapper>();
		Map<Integer, XTemplateWrapper> templatesById = new HashMap<Integer, XTemplateWrapper>();
		// The current user's id decides whether a client template is marked MINE.
		Integer idUser = Application.get().getGlobalInstances().getSession().getUser().getId();
		
		
		// 1 - we check if we have the right to see all the template
		if (Application.get().getGlobalInstances().hasRight(XRight.SEE_ALL_TEMPLATE))
		{
			List<XTemplate> templates = TemplateAccessorClient.getInstance().getAll(typeValue);
			for(XTemplate template : templates)
			{
				XTemplateWrapper wrapper = new XTemplateWrapper( template, XTemplateLevel.GLOBAL);
				templatesById.put(wrapper.getId(), wrapper);
			}
		}
		else
		{
			// 1 - get the global one
			List<XTemplate> templates = TemplateAccessorClient.getInstance().findMostUsedGlobal(typeValue,null,null,null);
			for(XTemplate template : templates)
			{
				XTemplateWrapper wrapper = new XTemplateWrapper( template, XTemplateLevel.GLOBAL);
				templatesById.put(wrapper.getId(), wrapper);
			}

			// 2 - then the client ones, marked as mine when owned by the current user
			List<XTemplate> clientTemplates = TemplateAccessorClient.getInstance().findMostUsedClient(typeValue,null,null,null);
			for(XTemplate template : clientTemplates)
			{
				// A client template whose id was already loaded as global keeps its wrapper and
				// only has its level changed. The map therefore holds each id once.
				XTemplateWrapper wrapper = templatesById.get( template.getId());
				// For example, a template with user id 7 becomes MINE when the session user's id
				// is 7. It becomes CLIENT for any other user id or a null one.
				XTemplateLevel level = (template.getUserId() != null && template.getUserId().equals(idUser)) ? XTemplateLevel.MINE : XTemplateLevel.CLIENT;
				if ( wrapper == null ) 
				{
					wrapper = new XTemplateWrapper(template, level);
					templatesById.put(wrapper.getId(), wrapper);
				}
				else
				{
					wrapper.setLevel(level);	
				}
			}			
		}
		
		
		
		
		// HashMap iteration order is unspecified, which is why the list is sorted next.
		for( Entry<Integer, XTemplateWrapper> entry : templatesById.entrySet())
		{
			list.add( entry.getValue());
		}

		Collections.sort(list, new Comparator<XTemplateWrapper>()
		{
			@Override
			public int compare(XTemplateWrapper first, XTemplateWrapper second)
			{
				// Null wrappers sort first, and all others are compared by name with
				// StringUtils.compareAscii.
				if ( first == null && second == null ) return 0;
				if ( first == null ) return -1;
				if ( second == null ) return 1;
				return StringUtils.compareAscii(first.getName(), second.getName());
			}
			
			
		});
		
	}
	
	/**
	 * These IEditorInput methods return null, false or an empty string. Only getName gives a
	 * value, which is the type's string form.
	 */
	@Override
	public Object getAdapter(Class adapter)
	{
		return null;
	}

	@Override
	public boolean exists()
	{
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	@Override
	public String getName()
	{
		return type.toString();
	}

	@Override
	public IPersistableElement getPersistable()
	{
		return null;
	}

	@Override
	public String getToolTipText()
	{
		return "";
	}
	
	public boolean isDirty()
    {
    	// A null list, before load or setList, counts as not dirty.
    	return list == null ? false : list.isDirty();
    }
    

	public XCompletionProposalType getType()
	{
		return type;
	}

	public void setType(XCompletionProposalType type)
	{
		this.type = type;
	}

	public EditableDataObjectList<XTemplateWrapper> getList()
	{
		return list;
	}

	public void setList(EditableDataObjectList<XTemplateWrapper> list)
	{
		this.list = list;
	}

	public Integer getTypeValue()
	{
		return typeValue;
	}

}
