/*
 * Turns a parsed OData query expression into a SQL text fragment. The operator and method visits
 * receive their operands as SQL strings that are already translated and return the combined
 * string, so a whole expression is built bottom-up. Literals pass through unchanged, and member
 * paths become dotted names. Operators and built-in functions map to SQL operators and functions.
 * Any kind without a mapping raises an ODataApplicationException with HTTP status 501, and no
 * state is kept between calls.
 */
package com.alvitra.omf.odata.v4.server.jdbc;

import com.alvitra.ds.NameManager;
import com.alvitra.omf.odata.v4.commons.api.edm.EdmEnumType;
import com.alvitra.omf.odata.v4.commons.api.edm.EdmType;
import com.alvitra.omf.odata.v4.commons.api.http.HttpStatusCode;
import com.alvitra.omf.odata.v4.server.api.ODataApplicationException;
import com.alvitra.omf.odata.v4.server.api.uri.UriInfoResource;
import com.alvitra.omf.odata.v4.server.api.uri.UriResource;
import com.alvitra.omf.odata.v4.server.api.uri.queryoption.expression.BinaryOperatorKind;
import com.alvitra.omf.odata.v4.server.api.uri.queryoption.expression.Expression;
import com.alvitra.omf.odata.v4.server.api.uri.queryoption.expression.ExpressionVisitException;
import com.alvitra.omf.odata.v4.server.api.uri.queryoption.expression.ExpressionVisitor;
import com.alvitra.omf.odata.v4.server.api.uri.queryoption.expression.MethodKind;
import com.alvitra.omf.odata.v4.server.api.uri.queryoption.expression.UnaryOperatorKind;

import java.util.List;
import java.util.Locale;

public class JdbcExpressionVisitor implements ExpressionVisitor<String> {

	@Override
	public String visitLiteral(String literal) throws ExpressionVisitException, ODataApplicationException {
		return literal;
	}

	@Override
	public String visitMember(UriInfoResource member) throws ExpressionVisitException, ODataApplicationException {
		StringBuilder sb = new StringBuilder();

		// Parts are joined with "." and each is quoted by NameManager when needed, so parts a and
		// b yield a.b.
		for(UriResource uriResource: member.getUriResourceParts()) {
			if (sb.length() > 0) sb.append(".");
			sb.append(NameManager.quoteNameIfNeeded(uriResource.toString()));
		}

		return sb.toString();
	}

	@Override
	public String visitBinaryOperator(BinaryOperatorKind operator, String left, String right) throws ExpressionVisitException, ODataApplicationException {
		String sqlOperator = null;
		// Every infix result is wrapped in parentheses so nesting keeps its grouping; for example,
		// MUL over an ADD result gives ((a + b) * c).
		switch(operator) {
		case ADD:
			sqlOperator = "+";
			break;
		case SUB:
			sqlOperator = "-";
			break;
		case MUL:
			sqlOperator = "*";
			break;
		case DIV:
			sqlOperator = "/";
			break;
		case AND:
			sqlOperator = "and";
			break;
		case OR:
			sqlOperator = "or";
			break;
		case EQ:
			sqlOperator = "=";
			break;
		case NE:
			sqlOperator = "!=";
			break;
		case GE:
			sqlOperator = ">=";
			break;
		case GT:
			sqlOperator = ">";
			break;
		case LE:
			sqlOperator = "<=";
			break;
		case LT:
			sqlOperator = "<";
			break;
		case MOD:
			// MOD returns early as a function call, because it has no infix form here.
			return "mod(" + left + "," + right + ")";
		default:
			// throwNotImplemented always throws, so the null sqlOperator is never concatenated.
			throwNotImplemented("Binary operator " + operator + " not implemented.");
			break;
		}

		return "(" + left + " " + sqlOperator + " " + right + ")";
	}

	@Override
	public String visitMethodCall(MethodKind methodCall, List<String> parameters) throws ExpressionVisitException, ODataApplicationException {
		switch (methodCall) {
		case TOLOWER:
			return "lower(" + parameters.get(0) + ")";
		case TOUPPER:
			return "upper(" + parameters.get(0) + ")";
		case STARTSWITH:
			// SQL position is 1-based, so a match at the very start gives 1 and no match gives 0.
			return "(position(" + parameters.get(1) + " in " + parameters.get(0) + ") = 1)";
		case ENDSWITH:
			// Takes the tail of the first string with the same length as the second; for 'hello'
			// and 'lo', it starts at 5 - 2 + 1 = 4 and yields 'lo', which equals the suffix.
			return "(substring(" + parameters.get(0) + " from length(" + parameters.get(0) + ") - length(" + parameters.get(1) + ") + 1) = " + parameters.get(1) + ")";
		case CONTAINS:
			return "(position(" + parameters.get(1) + " in " + parameters.get(0) + ") > 0)";
		case LENGTH:
			return "((long)length(" + parameters.get(0) + "))";
		case INDEXOF:
			// Subtracting 1 turns the 1-based SQL position into a 0-based index, and a miss
			// becomes 0 - 1 = -1.
			return "(position(" + parameters.get(1) + " in " + parameters.get(0) + ") - 1)";
		case SUBSTRING:
			// The OData start index is 0-based and SQL substring is 1-based, hence the + 1; the
			// optional third parameter becomes the length through "for".
			return "substring(" + parameters.get(0) + " from (" + parameters.get(1) + ") + 1"
					+ (parameters.size() > 2 ? " for " + parameters.get(2) : "") + ")";
		case CONCAT:
			return "concat(" + parameters.get(0) + "," + parameters.get(1) + ")";
		case TRIM:
			return "trim(" + parameters.get(0) + ")";
		case CEILING:
			return "ceiling(" + parameters.get(0) + ")";
		case FLOOR:
			return "floor(" + parameters.get(0) + ")";
		case ROUND:
			return "round(" + parameters.get(0) + ")";
		case YEAR:
			return "extract(YEAR from " + parameters.get(0) + ")";
		case MONTH:
			return "extract(MONTH from " + parameters.get(0) + ")";
		case DAY:
			return "extract(DAY from " + parameters.get(0) + ")";
		case HOUR:
			return "extract(HOUR from " + parameters.get(0) + ")";
		case MINUTE:
			return "extract(MINUTE from " + parameters.get(0) + ")";
		case SECOND:
			return "extract(SECOND from " + parameters.get(0) + ")";
		case DATE:
			return "((sqldate)" + parameters.get(0) + ")";
		case TIME:
			return "((sqltime)" + parameters.get(0) + ")";
		case TOTALOFFSETMINUTES:
			// Counts minutes from now() to the argument rather than reading an offset stored in
			// the value.
			return "timestampdiff(SQL_TSI_MINUTE, now()," + parameters.get(0) + ")";
		case NOW:
			return "now()";
		default:
			return throwNotImplemented("Method " + methodCall + " not implemented.");
		}
	}

	@Override
	public String visitUnaryOperator(UnaryOperatorKind operator, String operand) throws ExpressionVisitException, ODataApplicationException {
		String sqlOperator = null;
		switch (operator) {
		case MINUS:
			sqlOperator = "-";
			break;
		case NOT:
			// The trailing space keeps "not" apart from its operand, as in "not (a = b)".
			sqlOperator = "not ";
			break;
		default:
			// This throws, so a null operator never reaches the concatenation below.
			throwNotImplemented("Unary operator " + operator + " not implemented.");
		}

		return sqlOperator + operand;
	}

	@Override
	public String visitLambdaExpression(String lambdaFunction, String lambdaVariable, Expression expression) throws ExpressionVisitException, ODataApplicationException {
		return throwNotImplemented();
	}

	@Override
	public String visitAlias(String aliasName) throws ExpressionVisitException, ODataApplicationException {
		return throwNotImplemented();
	}

	@Override
	public String visitTypeLiteral(EdmType type) throws ExpressionVisitException, ODataApplicationException {
		return throwNotImplemented();
	}

	@Override
	public String visitLambdaReference(String variableName) throws ExpressionVisitException, ODataApplicationException {
		return throwNotImplemented();
	}

	@Override
	public String visitEnum(EdmEnumType type, List<String> enumValues) throws ExpressionVisitException, ODataApplicationException {
		return throwNotImplemented();
	}

	/**
	 * Declared to return String so that visit methods can write "return throwNotImplemented()",
	 * although it never returns normally.
	 */
	private String throwNotImplemented() throws ODataApplicationException {
		throw new ODataApplicationException("Not implemented", HttpStatusCode.NOT_IMPLEMENTED.getStatusCode(), Locale.ROOT);
	}

	private String throwNotImplemented(String message) throws ODataApplicationException {
		throw new ODataApplicationException(message, HttpStatusCode.NOT_IMPLEMENTED.getStatusCode(), Locale.ROOT);
	}
}
