package com.alvitra.omf.odata.v4.server.jdbc;

import com.alvitra.Trace;
import com.alvitra.lib.analyzer.TypeAnalyzer;
import com.alvitra.lib.analyzer.TypeAnalyzerException;
import com.alvitra.lib.analyzer.TypeAnalyzerFactory;
import com.alvitra.lib.analyzer.TypeGraph;
import com.alvitra.lib.analyzer.TypeGraphVisitor;
import com.alvitra.lib.utils.SemanticTypeResolver;
import com.alvitra.omf.odata.v4.commons.api.ODataException;
import com.alvitra.omf.odata.v4.commons.api.edm.provider.AnnotatableSet;
import com.alvitra.omf.odata.v4.commons.api.edm.provider.ComplexType;
import com.alvitra.omf.odata.v4.commons.api.edm.provider.Property;
import com.alvitra.omf.odata.v4.server.jdbc.model.JdbcModel;
import com.alvitra.repository.types.SemanticType;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComplexTypesHelper {

	public static String EDM_MAP = "EdmMap";
	public static String EDM_MAP_ENTRY = "EdmMapEntry";
	
	private Map<String, ComplexType> complexTypes = new HashMap<>();

	private SemanticTypeResolver semanticTypeResolver;
	private String namespace;

	ComplexTypesHelper(SemanticTypeResolver semanticTypeResolver, String namespace) {
		this.semanticTypeResolver = semanticTypeResolver;
		this.namespace = namespace;
	}
	
	/**
	 * Get all complex types defined so far.
	 */
	Map<String, ComplexType> getComplexTypes() {
		return complexTypes;
	}

	void initDefaultComplexTypes() {
		
		if (!complexTypes.containsKey(SqlEdmType.OBJECT_TYPE)) {
			ComplexType objectComplexType = new ComplexType();
			objectComplexType.setName(SqlEdmType.OBJECT_TYPE);
			objectComplexType.setOpenType(true);
			
			if (ODataHelper.withExtendedTypes()) {
				objectComplexType.addAnnotation(OdataAnnotations.typeGroup(OdataExtendedTypeGroup.primitive));
				objectComplexType.addAnnotation(OdataAnnotations.typeName(SqlEdmType.OBJECT_TYPE));
			}
			
			complexTypes.put(objectComplexType.getName(), objectComplexType);
		}
		
		if (!complexTypes.containsKey(EDM_MAP_ENTRY)) {
			ComplexType complexType = new ComplexType();
			complexType.setName(EDM_MAP_ENTRY);
			complexType.setOpenType(true);
			
			if (ODataHelper.withExtendedTypes()) {
				complexType.setAnnotation(OdataAnnotations.typeGroup(OdataExtendedTypeGroup.map_entry));
			}
			
			complexTypes.put(complexType.getName(), complexType);
		}

		if (!complexTypes.containsKey(EDM_MAP)) {
			ComplexType complexType = new ComplexType();
			complexType.setName(EDM_MAP);

			if (ODataHelper.withExtendedTypes()) {
				complexType.setAnnotation(OdataAnnotations.typeGroup(OdataExtendedTypeGroup.map));
			}

			Property property = new Property();
			property.setName("entries");
			property.setType(SqlEdmType.object().getTypeName(namespace));
			property.setNullable(true);
			property.setCollection(true);

			complexType.getProperties().add(property);
			
			complexTypes.put(complexType.getName(), complexType);
		}
	}

	/**
	 * Create new EDM type for jdbc sql type.
	 */
	SqlEdmType getAndAddJdbcTypeOrThrowException(JdbcModel.JdbcColumn col) throws ODataException {
		try {
			SqlEdmType edmType = SqlTypeToEdmMapping.getOrThrowException(col.columnType, col.columnTypeName);
			if (edmType.isComplex()) {
				addComplexType(edmType.getComplexTypeName(), edmType);
			}

			return edmType;
		} catch (Exception e) {
			throw new ODataException(
					"Failed to create edm type for column '" + col.columnName + "' of type '" + col.columnTypeName + "'. Cause: " + e.getMessage());
		}
	}
	
	/**
	 * Create new EDM type for java type fieldType.<br>
	 * <p>
	 * There are following distinct types of result for a type:<br>
	 * <br>
	 * 1.Simple type. It is returned as the EdmType mapped for the Java type.<br>
	 * <br>
	 * 2.Collection type. EdmType is created for the item type of the collection
	 * and marked as a collection.<br>
	 * <br>
	 * 3.Map type. EdmType refers to a "fieldName_Map_Entry" complex type built from the
	 * key and value types of the Map; it is marked as a collection.<br>
	 * <br>
	 * 4.Complex type. EdmType of a complex type name; the complex type with properties
	 * for its nested java types is added to the list of complex types.
	 * </p>
	 */
	SqlEdmType getAndAddJavaTypeOrThrowException(String fieldName, Type fieldType) throws ODataException {

		if (fieldType instanceof ParameterizedType) {
			ParameterizedType fieldParType = (ParameterizedType) fieldType;
			if (fieldParType.getRawType() instanceof Class) {
				if (Map.class.isAssignableFrom((Class<?>) fieldParType.getRawType())) {
					/* map case, type arguments are parameter type of a map entry. */
					return getAndAddJavaTypeForMapEntryOrThrowException(fieldName, fieldParType.getActualTypeArguments()[0], fieldParType.getActualTypeArguments()[1]);
				}

				if (Collection.class.isAssignableFrom((Class<?>) fieldParType.getRawType())) {
					/* collection case, type arguments are a collection items types. */
					SqlEdmType edmType = getAndAddJavaTypeOrThrowException(fieldName + "_element", fieldParType.getActualTypeArguments()[0]);
					if (edmType.getTypeGroup() == OdataExtendedTypeGroup.map) {
						edmType = getAndAddJavaTypeForMapOrThrowException(fieldName + "_element", edmType);
					}

					edmType.setCollection(true);
					return edmType;
				}
			}
		}

		SqlEdmType edmType = JavaTypeToEdmMapping.get(fieldType);
		if (edmType.isComplex()) {
			String semanticTypeName = edmType.getComplexTypeName();

			SemanticType dst_semantic_type = semanticTypeResolver.getSemanticTypeCache().lookupSemanticClass(semanticTypeName);
			if (dst_semantic_type != null) {
				semanticTypeName = dst_semantic_type.getTypeName();
			}
			
			addComplexType(semanticTypeName, edmType);
			edmType.setComplexTypeName(convertTypeNameToEdm(semanticTypeName));
		}

		return edmType;
	}
	
	/**
	 * If node has a parent node then prefix node's name with the parent name found by 3 steps:<br>
	 * 1.Get edmType for the parent type.<br>
	 * 2.If edmType is complex then get complexTypeName.<br>
	 * 3.If complexTypeName was mapped to a semantic type then get its typeName.<br>
	 *  Otherwise return node's name.
	 */
	private String buildNodeNameWithParent(TypeGraph node) {
		String name = node.getName();
		if (node.getParent() != null) {
			SqlEdmType parentEdmType = JavaTypeToEdmMapping.get(node.getParent().getType());
			if (parentEdmType.isComplex()) {
				String parentName = parentEdmType.getComplexTypeName();
				
				SemanticType semantic_type = semanticTypeResolver.getSemanticTypeCache().lookupSemanticClass(parentName);
				if (semantic_type != null) {
					parentName = semantic_type.getTypeName();
				}
				name = parentName + "_" + name;
			}
		}
		return name;
	}
	
	/**
	 * Create new EDM type for a Java Map.<br>
	 * A new "fieldName_Map_Entry" complex type is defined with 2 properties.<br>
	 * The first property is "key", which is not nullable, and the other is the nullable "value".<br>
	 * The returned type refers to the entry type and is marked as a map collection.<br>
	 */
	SqlEdmType getAndAddJavaTypeForMapEntryOrThrowException(String fieldName, Type fieldMapKeyParType, Type fieldMapValueParType) throws ODataException {
		String fieldEntryName = fieldName + "_Map_Entry";
		ComplexType complexType = complexTypes.get(fieldEntryName);
		if (complexType == null) {
			complexType = new ComplexType();
			complexType.setName(fieldEntryName);

			if (ODataHelper.withExtendedTypes()) {
				complexType.setAnnotation(OdataAnnotations.typeGroup(OdataExtendedTypeGroup.map_entry));
			}

			SqlEdmType edmMapKeyType = getAndAddJavaTypeOrThrowException(fieldEntryName, fieldMapKeyParType);
			Property mapKeyProperty = new Property();
			mapKeyProperty.setName("key");
			mapKeyProperty.setType(edmMapKeyType.getTypeName(namespace));
			mapKeyProperty.setNullable(false);
			mapKeyProperty.setCollection(edmMapKeyType.isCollection());
			setPropertyAnnotations(mapKeyProperty, edmMapKeyType);

			// Add key type property
			complexType.getProperties().add(mapKeyProperty);

			SqlEdmType edmMapValueType = getAndAddJavaTypeOrThrowException(fieldEntryName, fieldMapValueParType);
			Property mapValueProperty = new Property();
			mapValueProperty.setName("value");
			mapValueProperty.setType(edmMapValueType.getTypeName(namespace));
			mapValueProperty.setNullable(true);
			mapValueProperty.setCollection(edmMapValueType.isCollection());
			setPropertyAnnotations(mapValueProperty, edmMapValueType);

			// Add value type property
			complexType.getProperties().add(mapValueProperty);

			complexTypes.put(fieldEntryName, complexType);
		}

		SqlEdmType edmType = new SqlEdmType();
		edmType.setTypeGroup(OdataExtendedTypeGroup.map);
		edmType.setCollection(true);
		edmType.setComplexTypeName(convertTypeNameToEdm(fieldEntryName));
		return edmType;
	}

	/**
	 * Create new "fieldName_Map" EDM type wrapping a Java Map entry type.
	 * The entry type is assigned to the "entries" property of the new type.<br>
	 * After defining the result complex type, it is added to the complexTypes list and a new EdmType is returned.
	 */
	SqlEdmType getAndAddJavaTypeForMapOrThrowException(String fieldName, SqlEdmType fieldEntry) throws ODataException {
		String fieldEntryName = fieldName + "_Map";
		ComplexType complexType = complexTypes.get(fieldEntryName);
		if (complexType == null) {
			complexType = new ComplexType();
			complexType.setName(fieldEntryName);

			if (ODataHelper.withExtendedTypes()) {
				complexType.setAnnotation(OdataAnnotations.typeGroup(OdataExtendedTypeGroup.map));
			}

			Property property = new Property();
			property.setName("entries");
			property.setType(fieldEntry.getTypeName(namespace));
			property.setNullable(true);
			property.setCollection(fieldEntry.isCollection());
			setPropertyAnnotations(property, fieldEntry);

			complexType.getProperties().add(property);

			complexTypes.put(fieldEntryName, complexType);
		}

		SqlEdmType edmType = new SqlEdmType();
		edmType.setCollection(true);
		edmType.setComplexTypeName(convertTypeNameToEdm(fieldEntryName));
		return edmType;
	}
	
	/**
	 * Define the new complex type with all columns of a jdbc result row.
	 */
	ComplexType addComplexTypeForTableRow(String reportTypeName, List<JdbcModel.JdbcColumn> cols) throws ODataException {
		ComplexType complexType = complexTypes.get(reportTypeName);
		if (complexType != null) {
			return complexType;
		}

		complexType = new ComplexType();
		complexType.setName(reportTypeName);

		if (ODataHelper.withExtendedTypes()) {
			complexType.setAnnotation(OdataAnnotations.typeGroup(OdataExtendedTypeGroup.row));
		}

		for (JdbcModel.JdbcColumn col : cols) {
			SqlEdmType edmType = getAndAddJdbcTypeOrThrowException(col);

			Property property = new Property();
			property.setName(col.columnName);
			property.setType(edmType.getTypeName(namespace));
			property.setNullable(col.isNullable);
			property.setCollection(edmType.isCollection());
			
			if (isPrecisionAndScaleAllowed(edmType)) {
				property.setPrecision(col.precision);
				property.setScale(col.scale);
			}
			
			setPropertyAnnotations(property, edmType);

			complexType.getProperties().add(property);
		}

		complexTypes.put(reportTypeName, complexType);
		return complexType;
	}
	
	static boolean isPrecisionAndScaleAllowed(SqlEdmType edmType) {
		if (edmType.getPrimitiveKind() != null) {
			switch (edmType.getPrimitiveKind()) {
			case Decimal:
			case DateTimeOffset:
			case Duration:
			case TimeOfDay:
				return true;
			default:
			}
		}
		
		return false;
	}
	
	/**
	 * Adds a complex type if its name is not already defined.
	 * Members are added in recursive case: {@code getAndAddJavaTypeOrThrowException} for all child fields that are members of a semantic type.
	 */
	private void addComplexType(String semanticTypeName, SqlEdmType executedEdmType) throws ODataException {
		if (complexTypes.containsKey(convertTypeNameToEdm(semanticTypeName))) {
			return;
		}
		
		ComplexType complexType = new ComplexType();
		complexType.setName(convertTypeNameToEdm(semanticTypeName));
		complexTypes.put(complexType.getName(), complexType);
		
		if (executedEdmType.getTypeGroup() == OdataExtendedTypeGroup.semantic_type || executedEdmType.getTypeGroup() == OdataExtendedTypeGroup.java) {
			analyzeComplexType(complexType, semanticTypeName);
		} else
		if (executedEdmType.getTypeGroup() == OdataExtendedTypeGroup.complex) {
			/* set open complex type only for complex metadata annotation */
			complexType.setOpenType(true);
		}

		if (complexType.getName().equals(SqlEdmType.OBJECT_TYPE) || complexType.getName().equals("event")) {
			complexType.setOpenType(true);
		}
		
		if (complexType.getName().toLowerCase().startsWith("facets(")) {
			complexType.setOpenType(true);
		}
		
		setComplexTypeAnnotations(complexType, executedEdmType);
		complexTypes.put(convertTypeNameToEdm(semanticTypeName), complexType);
	}
	
	private void analyzeComplexType(final ComplexType complexType, final String semanticTypeName) throws ODataException {
		try {
			Class<?> complexClazz = semanticTypeResolver.resolveSemanticType(convertTypeNameToJava(semanticTypeName));
			
			TypeAnalyzer typeAnalyzer = TypeAnalyzerFactory.getInstance().createTypeAnalyzer();
			TypeGraph root = typeAnalyzer.getTypeGraph(complexClazz);
			root.traverse(new TypeGraphVisitor() {

				@Override
				public boolean visit(TypeGraph node, int level) throws TypeAnalyzerException {

					if (level != 1) {
						return true;
					}
					
					try {
						SqlEdmType edmType = getAndAddJavaTypeOrThrowException(buildNodeNameWithParent(node), node.getType());
						
						Property property = new Property();
						property.setName(node.getName());
						property.setNullable(true);
						property.setType(edmType.getTypeName(namespace));
						property.setCollection(edmType.isCollection());
						
						setPropertyAnnotations(property, edmType);
						
						complexType.getProperties().add(property);

					} catch (ODataException e) {
						Trace.logError(this,
								"Failed to create type for field '" + node.getName() + "' in semantic type '" + semanticTypeName + "'. Cause: " + e.getMessage());
						Trace.logException(this, e, true);
					}
					
					return true;
				}

				@Override
				public void afterChildrenVisit(TypeGraph node, int level) throws TypeAnalyzerException {
				}
			});
			
		} catch (TypeAnalyzerException e) {
			Trace.logError(this, "Failed to analyze complex type " + semanticTypeName);
			Trace.logException(this, e, true);
		} catch (ClassNotFoundException e) {
			Trace.logError(this, "Failed to resolve and load class for complex type " + semanticTypeName);
			Trace.logException(this, e, true);
		}
	}
	
	/**
	 * Update the property with extra metadata annotations
	 */
	public static void setPropertyAnnotations(AnnotatableSet<?> property, SqlEdmType edmType) {
		if (ODataHelper.withExtendedTypes()) {
			if (!edmType.isComplex() || edmType.getTypeGroup() == OdataExtendedTypeGroup.sql || edmType.getTypeGroup() == OdataExtendedTypeGroup.map) {
				/* not put type group for semantic types and type java types, but put for map type */
				if (edmType.getTypeGroup() != null) {
					property.addAnnotation(OdataAnnotations.typeGroup(edmType.getTypeGroup()));
				}
				if (edmType.getTypeName() != null) {
					property.addAnnotation(OdataAnnotations.typeName(edmType.getTypeName()));
				}
			}
		}
	}
	
	/**
	 * Update the complex type with extra metadata annotations
	 */
	public static void setComplexTypeAnnotations(AnnotatableSet<?> property, SqlEdmType edmType) {
		if (ODataHelper.withExtendedTypes()) {
			if (SqlEdmType.OBJECT_TYPE.equalsIgnoreCase(edmType.getComplexTypeName())) {
				/* Object type is annotated as primitive */
				property.addAnnotation(OdataAnnotations.typeGroup(OdataExtendedTypeGroup.primitive));
				property.addAnnotation(OdataAnnotations.typeName(SqlEdmType.OBJECT_TYPE));
			} else {
				if (edmType.getTypeGroup() != null) {
					property.addAnnotation(OdataAnnotations.typeGroup(edmType.getTypeGroup()));
				}
				if (edmType.getTypeName() != null) {
					property.addAnnotation(OdataAnnotations.typeName(edmType.getTypeName()));
				}
			}
		}
	}

	private String convertTypeNameToEdm(String typeName) {
		return typeName.replaceAll("\\.", "#");
	}

	private String convertTypeNameToJava(String edmTypeName) {
		return edmTypeName.replaceAll("#", ".");
	}

	
}
