/*
 * Reads a DMU validation and the objects linked to it from the database and returns them as
 * Jakarta JSON. getAll builds the root node, then calls getContexts (only when the validation has
 * no context URI), getParticipantsMembers, getValidatedObjects, getMarkupsRepliesJson, getChecks,
 * getHighlights and getRequirementInChecks. It keys each node they return by its id in a map of
 * ValidationNode wrappers, links every node to the one named by its parentId, and lets the root's
 * merge() produce the answer. Most readers find children with SemanticRelation path queries whose
 * where clause compares the V_Owner source with the validation's physical id from getPhysicalId.
 * Markups and replies are read instead by expanding relationships inside a transaction that is
 * committed, or aborted on failure. getValidationFromHighlightId and getValidationsFromObjectsIds
 * map highlights and checks back to their validations before calling getAll.
 */
package com.lanvebex.CAT3DReviewV6Validation;

import com.lanvebex.authoring.utils.DMUValidationUtils;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IStreamInformation;
import com.lanvebex.platform.model.itf.IStreamInformationList;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamManagementProvider;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonStructure;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.ExpansionIterator;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.db.State;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Holds only static methods and no fields, so no state is shared between calls; each call builds
 * its own builders, maps and iterators.
 */
public class Validation {
	
/**
 * returns everything that the Validation node contains
 * each node is represented by a Json structure called 'nodeJson'
 * every node has at least an id and a type key 
 * the id key is unique to that particular object, the type key is used to find the business object
 * the parentId key indicates the Json Object that owns the node
 * 
 * structure of the insides of a Json Object that represents a node 
 * {
 * 		reservedby : only in type: DMUValidationValidation
 * 		modifyAccess: only in type: DMUValidationValidation, true / false
 * 		type : 		DMUValidationValidation, DMUValidationParticipants, DMUValidationValidated, DMUValidationExposedPresentation, Markup, Reply, ReviewMarkup, DMUValidationCheck, DMUValidationContext, Requirement
 * 		id: 		the 3dx uuid of the node
 * 		parentId :	the id of the Json Object that owns the node
 * 		slideForPreview:	only in type: DMUValidationValidation
 * 		restrictedEdition:	only in type: DMUValidationValidation
 * 		currentState:		only in type: DMUValidationValidation 
 * 		contextType:		only in type: DMUValidationValidation		possible values are: DMUValidationPLMParameters, DMUValidationContext
 * 		name:		all except DMUValidationParticipants, DMUValidationValidated, DMUValidationContext, Requirement
 * 		owner:		all except DMUValidationValidated, DMUValidationParticipants, DMUValidationContext, Requirement, only indicating creation, not modification
 * 		contextURI: only in type: DMUValidationValidation and when a DMU context URI exists
 * 		serviceID:	only in type: DMUValidationContext and when one of its paths has a service
 * 		contextIds: only in type: DMUValidationContext and when contexts are found, can have multiple values
 * 		nostream:	only in type: ReviewMarkup
 * 		webMarkup:	only in type: ReviewMarkup
 * 		referenceName : only in type: DMUValidationValidated
 * 		instanceName  : only in type: DMUValidationValidated
 * 		creationTime:		only in type: DMUValidationExposedPresentation, DMUValidationCheck
 * 		treeOrder : 		only in type: DMUValidationExposedPresentation, DMUValidationCheck, Markup, Reply, ReviewMarkup
 * 		slideId: 			only in type: DMUValidationExposedPresentation
 * 		repRefMarkupId: 	only in type: DMUValidationExposedPresentation
 * 		description			only in type: DMUValidationExposedPresentation, DMUValidationCheck
 * 		rating:				only in type: DMUValidationExposedPresentation
 * 		state:				only in type: DMUValidationCheck
 * 		ChangeAction,Issue:	only in type: DMUValidationExposedPresentation, the Json Array contains an object with 2 fields: id (3dx uuid of CA or IS) and name (attribute Synopsis for CA, attribute Title for IS), can have multiple CA's or IS's
 * 		once a Validation category has no children, its json object is still present (the children field is just absent)
 * }
 * @param paramContext
 * @param validationId
 * @return
 * @throws MatrixException
 */
//Value object id can be passed as a parameter 
public static JsonObject getAll(Context paramContext, String validationId) throws MatrixException
{
	
	
// hashmap for linking the json childeren and the parents
HashMap<String, ValidationNode> hashIdToValidationNode = new HashMap<String, ValidationNode>();

// validation node and it's json object
JsonObjectBuilder validationBuilder = Json.createObjectBuilder();
// The root's parentId is the literal text "null", not a JSON null; every linking loop skips that
// value, so the root is never attached under another node.
validationBuilder.add("id", validationId);
validationBuilder.add("type", "DMUValidationValidation");
validationBuilder.add("parentId", "null");

// A raw MQL print in dump form returns only the selected value as text, which is stored unchanged.
String reservedBy = MqlUtil.mqlCommand(paramContext, "print bus $1 select $2 dump", new String[] {validationId, "reservedby"});
validationBuilder.add("reservedby", reservedBy);

// The boolean from checkAccess is stored as the text "true" or "false", not as a JSON boolean.
validationBuilder.add("modifyAccess", Boolean.toString(new BusinessObject(validationId).checkAccess(paramContext, (short) 1)));

// getSelectBusinessObjectData works on a batch of ids, so the single id goes in a one-element
// array and firstElement() below picks its only result.
String[] objectIds = new String[] {validationId};

String sCHtype,sCHname,sCHstate,sCHslideForPreview,sCAEdition;
StringList selectSmetaData1 = new StringList();
selectSmetaData1.add("attribute[DMUValidationValidation.V_Validation_Type]");
selectSmetaData1.add("attribute[PLMEntity.V_Name]");
selectSmetaData1.add("attribute[DMUValidationValidation.V_ValidationState]");
selectSmetaData1.add("attribute[DMUValidationValidation.V_SlideForPreview]");
selectSmetaData1.add("attribute[DMUValidationValidation.V_Validation_RestrictedEdition]");

BusinessObjectWithSelect metaData = BusinessObject.getSelectBusinessObjectData(paramContext, objectIds, selectSmetaData1).firstElement();

sCHtype = metaData.getSelectData("attribute[DMUValidationValidation.V_Validation_Type]");
sCHname = metaData.getSelectData("attribute[PLMEntity.V_Name]");
sCHstate = metaData.getSelectData("attribute[DMUValidationValidation.V_ValidationState]");
sCHslideForPreview = metaData.getSelectData("attribute[DMUValidationValidation.V_SlideForPreview]");
sCAEdition = metaData.getSelectData("attribute[DMUValidationValidation.V_Validation_RestrictedEdition]");
// Walks the lifecycle states and keeps only the first one flagged current; if none is flagged,
// currentState is left out.
try
{
BusinessObject bo = new BusinessObject(validationId);
for(State state : bo.getStates(paramContext)) {
	if(state.isCurrent()) {
		validationBuilder.add("currentState", state.getName());
		break;
	}
}
} catch(Exception e){
    // Any failure while reading states is wrapped in FrameworkException, which still fits the
    // method's MatrixException throws clause.
    throw new FrameworkException(e);
}

String sOwner = metaData.getOwner(paramContext).getName();

validationBuilder.add("contextType",sCHtype);
validationBuilder.add("name", sCHname);
validationBuilder.add("owner",sOwner);
// status carries the V_ValidationState attribute, while currentState above comes from the
// lifecycle; both keys are emitted.
validationBuilder.add("status",sCHstate);
validationBuilder.add("slideForPreview",sCHslideForPreview);
validationBuilder.add("restrictedEdition",sCAEdition);

// An empty URI means the validation has none. Only in that case is the DMUValidationContext node
// built below, so contextURI and a context node never appear together.
String contextURI = DMUValidationUtils.getDMUContextURI(paramContext, validationId, "validation");

if (!contextURI.equals("")) {
	validationBuilder.add("contextURI",contextURI);
}

// creating a new ValidationNode 
// setting the parent connection to null
// adding the ValidationNode to the hashMap

    ValidationNode validationNode = new ValidationNode();
    // The root is keyed by validationId exactly as passed, because every child reader writes that
    // same string as parentId for top-level children.
    validationNode.nodeJson = validationBuilder.build();
    hashIdToValidationNode.put(validationId, validationNode);



// The context node is keyed by its owner id. That id is the literal "ownerId" when getContexts
// finds no context path.
if(contextURI.equals("")){//if there is no context URI
	  JsonObject contextNode = getContexts(paramContext, validationId);
	  ValidationNode contextNodeForHash = new ValidationNode();
	  contextNodeForHash.nodeJson = contextNode;
	  hashIdToValidationNode.put(contextNode.getString("id"),contextNodeForHash);
}

// The participants node is keyed by its id, which is also "ownerId" when no participants path
// matched.
JsonObject participantsNode = getParticipantsMembers(paramContext, validationId);
ValidationNode participantsNodeForHash = new ValidationNode();
participantsNodeForHash.nodeJson = participantsNode;
hashIdToValidationNode.put(participantsNode.getString("id"), participantsNodeForHash);

// The validated category node is keyed by the id found by getValidatedObjects; that id is an empty
// string when no matching owner exists.
JsonObject validatedNode = getValidatedObjects(paramContext, validationId);
ValidationNode validatedNodeForHash = new ValidationNode();
validatedNodeForHash.nodeJson = validatedNode;
hashIdToValidationNode.put(validatedNode.getString("id"), validatedNodeForHash);

// Top-level markups carry parentId validationId, and replies carry their parent's physical id.
// Each entry is keyed by its own physical id, so both kinds of parent are found by the linking
// pass below.
JsonArray markupsAndRepliesNodes = getMarkupsRepliesJson(paramContext, validationId);
for(int i=0;i<markupsAndRepliesNodes.size();i++) {
	JsonObject markupOrReplyNode = markupsAndRepliesNodes.getJsonObject(i);
	ValidationNode markupOrReplyNodeForHash = new ValidationNode();
	markupOrReplyNodeForHash.nodeJson = markupOrReplyNode;
	hashIdToValidationNode.put(markupOrReplyNode.getString("id"),markupOrReplyNodeForHash);
}

//  getChecks function
JsonArray checksJson = getChecks(paramContext, validationId);
// Checks all carry parentId validationId and are keyed by their physical id; requirements later
// look them up by that key.
for(int i=0;i<checksJson.size();i++) {
	JsonObject checkNode = checksJson.getJsonObject(i);
	ValidationNode checkForHash = new ValidationNode();
	checkForHash.nodeJson = checkNode;
	hashIdToValidationNode.put(checkNode.getString("id"),checkForHash);
}

//  getHighlight function
JsonArray highlightJson = getHighlights(paramContext, validationId);

// Highlights are keyed by their physical id and hang directly under the root.
for(int i=0;i<highlightJson.size();i++) {
	JsonObject highlightNode = highlightJson.getJsonObject(i);
	ValidationNode highlightNodeForHash = new ValidationNode();
	highlightNodeForHash.nodeJson = highlightNode;	
	hashIdToValidationNode.put(highlightNode.getString("id"),highlightNodeForHash);
}


//  getRequirement function
JsonArray requirementJson = getRequirementInChecks(paramContext, validationId);
// Requirements are attached here at once and never put in the map, so the later pass does not
// attach them a second time. This must run after the checks are stored, since each requirement's
// parentId is the physical id of its check.
for(int i=0;i<requirementJson.size();i++) {
	JsonObject requirementNode = requirementJson.getJsonObject(i);
	ValidationNode requirementNodeForHash = new ValidationNode();
	requirementNodeForHash.nodeJson = requirementNode;
	String parentId = requirementNode.getString("parentId");
	if(!parentId.equals("null"))
		hashIdToValidationNode.get(parentId).addChild(requirementNodeForHash);
}

//assign all the nodes that have parentId 
for(HashMap.Entry<String, ValidationNode> e : hashIdToValidationNode.entrySet()) {
	ValidationNode childNode = e.getValue();
	String parentId = childNode.nodeJson.getString("parentId");
	if(!parentId.equals("null"))
		hashIdToValidationNode.get(parentId).addChild(childNode);
}

//the getAll function returns the root node, which is a ValidationNode, from it with the merge() method 
// the ValidationNode is created and some of its field are filled in
return validationNode.merge();

}	

/**
 * returns only the Markups and the Replies contained in the Validation node 
 * the return is a Json Array containing the Json Objects representing the Markups and the Replies ValidationNodes
 * each ValidationNode has a unique id, a type (Markup, Reply or ReviewMarkup in this function) and the parentId (the id 
 * of the Json Object that owns it)
 * 
 * @param paramContext
 * @param validationId
 * @return
 * @throws MatrixException
 */
public static JsonArray getMarkupsReplies(Context paramContext, String validationId) throws MatrixException
{
// This root wrapper exists only to collect the expansion results; its merged children array is
// what gets returned.
ValidationNode validationNode = new ValidationNode();

//Value business object id can be passed as a parameter  
ExpansionIterator expansionIt = null;
try {

// Both review instance relationship types are expanded. getFrom is true and getTo is false, so
// only relationships leaving the validation and its reached children are followed.
String strRelPattern = "DMUValidationReviewInstance,DMUValidationReviewRepInstance";
String strTypePattern = "*";
StringList objectSelects = new StringList();
objectSelects.add("physicalid");
objectSelects.add("attribute[PLMEntity.V_Name]");

// The relationship[DMUValidationReviewInstance] select is read back as text and parsed as a
// boolean. Anything other than "true", in any letter case, marks the target as a ReviewMarkup.
objectSelects.add("relationship[DMUValidationReviewInstance]");
StringList relSelects = new StringList();
relSelects.add("from.physicalid");
String objectWhere = "";
String relationshipWhere = "";
boolean getTo = false;
boolean getFrom = true;
short recurseToLevel = 0;
short limit = 60;
boolean checkHidden = true;
boolean preventDuplicates = false;
StringList objectList = null;
String strRelWherePattern = relationshipWhere;

// The physical id is read before the transaction starts. It is compared with each relationship's
// from.physicalid to tell top-level markups from replies.
String physicalId = getPhysicalId(paramContext, validationId);
BusinessObject bo = new BusinessObject(validationId);
// The transaction is opened in non-update mode before the expansion and committed only after the
// iterator has been closed.
paramContext.start(false);
expansionIt = bo.getExpansionIterator(paramContext, strRelPattern, strTypePattern, objectSelects, relSelects, getTo, getFrom, recurseToLevel, objectWhere, strRelWherePattern, (short) 0, checkHidden, preventDuplicates, limit, true, objectList);

JsonObjectBuilder jsonValidationObject = Json.createObjectBuilder();
jsonValidationObject.add("id", validationId);
jsonValidationObject.add("type", "DMUValidationValidation");
jsonValidationObject.add("parentId", "null");

HashMap<String, ValidationNode> map = new HashMap<String, ValidationNode>();

validationNode.nodeJson = jsonValidationObject.build();
map.put(validationId, validationNode);


try {
	while (expansionIt.hasNext()) {
		JsonObjectBuilder jsonRepObject = Json.createObjectBuilder();
		RelationshipWithSelect relSwithSelect = expansionIt.next();
		// The validation may be named by an id other than its physical id; its children take the
		// id as passed, the root key.
		String fromId = relSwithSelect.getSelectData("from.physicalid");
		// Example: for a markup whose from.physicalid equals physicalId, parentId becomes
		// validationId; for a reply under markup m1, parentId is m1.
		jsonRepObject.add("parentId", fromId.equals(physicalId) ? validationId : fromId);
		BusinessObjectWithSelect repBo = relSwithSelect.getTarget();
		jsonRepObject.add("id", repBo.getSelectData("physicalid"));
		jsonRepObject.add("name", repBo.getSelectData("attribute[PLMEntity.V_Name]"));
		jsonRepObject.add("owner", repBo.getOwner(paramContext).getName());
		String isMarkupOrReply = repBo.getSelectData("relationship[DMUValidationReviewInstance]");
		
		if(!Boolean.parseBoolean(isMarkupOrReply)) {
		   jsonRepObject.add("type","ReviewMarkup");
		   boolean addStream = false;
		   boolean needAuthoring = false;
		   // isAWebMarkup returns 1, 2 or 0. The result 1 gives webMarkup true and nostream false,
		   // 0 gives both true, and 2 gives both false.
		   int webmarkup = isAWebMarkup(paramContext, repBo.getSelectData("physicalid"));
		   if( webmarkup == 1) addStream = true;
		   else if( 0 == webmarkup) { addStream =true; needAuthoring = true;}
			   jsonRepObject.add("webMarkup", Boolean.toString(addStream));
			   jsonRepObject.add("nostream", Boolean.toString(needAuthoring));
		   }else {
			   // A Reply that answers another reply gets that reply's physical id as parent, so
			   // replies can nest to any depth reached by the expansion.
			   if(fromId.equals(physicalId)) {
				   jsonRepObject.add("type","Markup");
			   }else { //is a reply
				   jsonRepObject.add("type","Reply");
			   }
		   }
		ValidationNode vNodeTmp = new ValidationNode();
		vNodeTmp.nodeJson = jsonRepObject.build();	
		// The node is keyed by the target's physical id, the same value that its own replies
		// report as from.physicalid.
		map.put(repBo.getSelectData("physicalid"), vNodeTmp);
		
	}
}
catch (MatrixException ex) {
	// The failure is rewrapped and rethrown; the finally block still closes the iterator, and the
	// outer handler aborts the open transaction.
	throw new MatrixException(ex);
}
finally {
	// expansionIt is assigned before this inner try, so it is never null when closed here.
	expansionIt.close();
}
paramContext.commit();
// Links every node except the root to its parent in the map. A parent id that is not a key, such
// as a source outside the expansion, makes get return null.
for(HashMap.Entry<String, ValidationNode> e : map.entrySet()) {
	ValidationNode childNode = e.getValue();
	String parentId = childNode.nodeJson.getString("parentId");
	if(!parentId.equals("null"))
		map.get(parentId).addChild(childNode);
}
}
catch (MatrixException e) {
	// A failure after start leaves the transaction open unless it is aborted here.
	if (paramContext.isTransactionActive()) paramContext.abort();
	// The rethrown exception wraps the original, so callers still see its message.
	throw new MatrixException(e);
}

//the getMarkupsReplies returns a Json Array containing the Json objects of the Markups and the Replies
return validationNode.merge().getJsonArray("children");
}	

/**
 * returns a Json Array containing all the Markups and the Replies from the Json Object validation whose id is validationId
 * the Json objects returned have several keys:
 * type     :  indicating the type of the Json object. It can be Markup, Reply or ReviewMarkup
 * 
 * webMarkup: true when the markup has a WebReviewContent master stream or no stream information, false otherwise
 * nostream : true when the markup has no stream information
 * 
 * @param paramContext
 * @param validationId
 * @return
 * @throws MatrixException
 */
public static JsonArray getMarkupsRepliesJson(Context paramContext, String validationId) throws MatrixException
{
// Returns a flat array instead of a tree; each entry keeps its parentId so that getAll can do the
// linking itself.
JsonArrayBuilder repsBuilder = Json.createArrayBuilder();

ExpansionIterator expansionIt = null;
try {

String strRelPattern = "DMUValidationReviewInstance,DMUValidationReviewRepInstance";
String strTypePattern = "*";
StringList objectSelects = new StringList();
objectSelects.add("physicalid");
objectSelects.add("attribute[PLMEntity.V_Name]");

objectSelects.add("relationship[DMUValidationReviewInstance]");
StringList relSelects = new StringList();
relSelects.add("from.physicalid");
// Instance id and tree order are attributes of the instance relationship, not of the markup
// object, so they are selected on the relationship side.
relSelects.add("physicalid");
relSelects.add("attribute[PLMInstance.V_TreeOrder]");
String objectWhere = "";
String relationshipWhere = "";
boolean getTo = false;
boolean getFrom = true;
short recurseToLevel = 0;
short limit = 60;
boolean checkHidden = true;
boolean preventDuplicates = false;
StringList objectList = null;
String strRelWherePattern = relationshipWhere;

// Read outside the transaction; it decides both the parentId rewrite and the Markup or Reply
// choice below.
String physicalId = getPhysicalId(paramContext, validationId);
BusinessObject bo = new BusinessObject(validationId);
// Opens a non-update transaction that must be closed by commit or abort on every path.
paramContext.start(false);
expansionIt = bo.getExpansionIterator(paramContext, strRelPattern, strTypePattern, objectSelects, relSelects, getTo, getFrom, recurseToLevel, objectWhere, strRelWherePattern, (short) 0, checkHidden, preventDuplicates, limit, true, objectList);

try {
	while (expansionIt.hasNext()) {
		JsonObjectBuilder jsonRepObject = Json.createObjectBuilder();
		RelationshipWithSelect relSwithSelect = expansionIt.next();
		// The validation may be named by an id other than its physical id; its children take the
		// id as passed, the root key.
		String fromId = relSwithSelect.getSelectData("from.physicalid");
		// Rewriting the parent to validationId lets getAll find the root, which it keys by the id
		// as passed rather than by the physical id.
		jsonRepObject.add("parentId", fromId.equals(physicalId) ? validationId : fromId);
		// instanceId is the physical id of the connecting relationship, distinct from the markup's
		// own id.
		jsonRepObject.add("instanceId", relSwithSelect.getSelectData("physicalid"));
		BusinessObjectWithSelect repBo = relSwithSelect.getTarget();
		jsonRepObject.add("id", repBo.getSelectData("physicalid"));
		jsonRepObject.add("name", repBo.getSelectData("attribute[PLMEntity.V_Name]"));
		jsonRepObject.add("owner", repBo.getOwner(paramContext).getName());
		String isMarkupOrReply = repBo.getSelectData("relationship[DMUValidationReviewInstance]");
		
		if(!Boolean.parseBoolean(isMarkupOrReply)) {
		   jsonRepObject.add("type","ReviewMarkup");
		   boolean addStream = false;
		   boolean needAuthoring = false;
		   // See isAWebMarkup: 1 means a WebReviewContent master stream, 2 means other stream
		   // information, 0 means none.
		   int webmarkup = isAWebMarkup(paramContext, repBo.getSelectData("physicalid"));
		   if( webmarkup == 1) addStream = true;
		   else if( 0 == webmarkup) { addStream =true; needAuthoring = true;}
			   jsonRepObject.add("webMarkup", Boolean.toString(addStream));
			   jsonRepObject.add("nostream", Boolean.toString(needAuthoring));
		   }else {
			   if(fromId.equals(physicalId)) {
				   jsonRepObject.add("type","Markup");
			   }else { //is a reply
				   jsonRepObject.add("type","Reply");
			   }
		   }
		
		// treeOrder is copied as text from the instance relationship and is not parsed.
		jsonRepObject.add("treeOrder", relSwithSelect.getSelectData("attribute[PLMInstance.V_TreeOrder]"));
		repsBuilder.add(jsonRepObject);
	}
}
catch (MatrixException ex) {
	throw new MatrixException(ex);
}
finally {
	// Always closed, even when iteration fails, before the commit or the abort runs.
	expansionIt.close();
}
// Commit happens only after a full, successful iteration; on failure the catch below aborts
// instead.
paramContext.commit();
}
catch (MatrixException e) {
	// A failure after start leaves the transaction open unless it is aborted here.
	if (paramContext.isTransactionActive()) paramContext.abort();
	// Aborting before the rethrow keeps a failed read from leaving the caller's context inside an
	// open transaction.
	throw new MatrixException(e);
}

// When the validation has no review instances, an empty array is returned.
return repsBuilder.build();
}	

/** 
 * getting the corresponding id of the highlighted point.
 * 
*/

public static JsonObject getValidationFromHighlightId(Context paramContext, String highlightId) throws MatrixException{
	
// A highlight's validation is the source object of its PLMPort V_Owner relationship. Its physical
// id is read by MQL and passed to getAll, so the result's root id is that physical id.
String validationId = MqlUtil.mqlCommand(paramContext, "print bus $1 select $2 dump", new String[] {highlightId, "relationship[VPLMrel/PLMPort/V_Owner].from.physicalid"});

return getAll(paramContext, validationId);
}

/**
 * taking in an array of strings for Highlights, Checks, and Validations
 * once all the validation ids have been sorted through, getAll is called once per distinct validation id
 * all the validationJson are returned into a Json Array from a Json Object
 * 
 * @param paramContext
 * @param jsonArrHighlights
 * @param jsonArrChecks
 * @param jsonArrValidations
 * @return
 * @throws MatrixException
 */	
public static JsonObject getValidationsFromObjectsIds(Context paramContext,
		JsonArray jsonArrHighlights, JsonArray jsonArrChecks,JsonArray jsonArrValidations) throws MatrixException{
	// Gathers two results: "objects", which maps each highlight or check to its validation, and
	// "validations", which holds one getAll result per distinct validation id.
	JsonObjectBuilder globalBuilder = Json.createObjectBuilder();
	// With all three inputs null, an error key is added but execution continues; the result then
	// holds only that error.
	if(jsonArrHighlights == null && jsonArrChecks == null && jsonArrValidations == null) {
		globalBuilder.add("error", "Invalid or missing input object(s)");
	}
	// Highlights reach their validation through a PLMPort V_Owner relationship, checks through a
	// PLMConnection one.
	String mqlAttributes1 = "relationship[VPLMrel/PLMPort/V_Owner].from.physicalid";
	String mqlAttributes2 = "relationship[VPLMrel/PLMConnection/V_Owner].from.physicalid";
	JsonArrayBuilder inputObjects = Json.createArrayBuilder();
	ArrayList<String> idList = new ArrayList<>();
	if(jsonArrHighlights != null){
		for(int i = 0; i < jsonArrHighlights.size(); i=i+1) {
			// Each highlight costs one MQL call.
			String validationId = MqlUtil.mqlCommand(paramContext, "print bus $1 select $2 dump", new String[] {jsonArrHighlights.getString(i), mqlAttributes1});
			JsonObjectBuilder validationobject = Json.createObjectBuilder();
			validationobject.add("highlightId", jsonArrHighlights.getString(i));
			validationobject.add("validationId", validationId);
			inputObjects.add(validationobject);
			// idList keeps the first-seen order, and the contains check is an exact string
			// comparison. Example: highlights h1 and h2 owned by v1 and validations [v1, v2] give
			// idList [v1, v2], so getAll runs twice while "objects" has two entries.
			if(!idList.contains(validationId))
				idList.add(validationId);
		}
	}
	if(jsonArrChecks != null){
		for(int j = 0; j < jsonArrChecks.size(); j ++) {
			String validationId = MqlUtil.mqlCommand(paramContext, "print bus $1 select $2 dump", new String[] {jsonArrChecks.getString(j), mqlAttributes2});
			
			JsonObjectBuilder validationobject = Json.createObjectBuilder();
			validationobject.add("checkId", jsonArrChecks.getString(j));
			validationobject.add("validationId", validationId);
			inputObjects.add(validationobject);
			if(!idList.contains(validationId))
				idList.add(validationId);
		}
	}
	// Validation ids are taken as given and not resolved to physical ids before the duplicate
	// check.
	if(jsonArrValidations != null){
		for(int j = 0; j < jsonArrValidations.size(); j ++) {
			if(!idList.contains(jsonArrValidations.getString(j)))
				idList.add(jsonArrValidations.getString(j));
		}
	}
	
	JsonArrayBuilder jsonArrcontent = Json.createArrayBuilder();
	//loop through list of duplicate free valIds to get each valObj
	idList.forEach((id) -> {
		try {
			jsonArrcontent.add(getAll(paramContext,id));
		} catch (MatrixException e) {
			globalBuilder.add("error retrieving validations information", e.toString());
		}
	});
	// build once: building a builder empties it
	JsonArray inputObjectsArray = inputObjects.build();
	// Empty arrays are left out entirely instead of being emitted as [].
	if(inputObjectsArray.size() > 0)
		globalBuilder.add("objects", inputObjectsArray);
	JsonArray validationsArray = jsonArrcontent.build();
	if(validationsArray.size() > 0)
		globalBuilder.add("validations", validationsArray);
	
	return globalBuilder.build();
}

/** 
* taking in a string id and outputting all of highlights related to the object. 
* 
*/
public static JsonArray getHighlights(Context paramContext, String validationId) throws MatrixException{
	
	// Builds one node per exposed presentation (highlight) owned by the validation through a
	// PLMPort V_Owner relationship, enriched with linked checks, change actions and issues.
	JsonArrayBuilder highlightsBuilder = Json.createArrayBuilder();
	
	StringList selects1 = new StringList();						// selects

	// The owner.* selects describe the highlight itself; element.* lists the objects along the
	// semantic path, one value per element.
	selects1.add("owner.physicalid");
	selects1.add("owner.originated.generic");
	selects1.add("owner.attribute[PLMPort.V_PortTreeOrder]");
	selects1.add("owner.attribute[DMUValidationExposedPresentation.V_Validation_PresentationSlideId]");
	selects1.add("owner.attribute[PLMEntity.PLM_ExternalID]");
	selects1.add("owner.attribute[PLMEntity.V_description]");
	selects1.add("owner.attribute[DMUValidationExposedPresentation.V_Validation_Presentationrating]");
	selects1.add("element.physicalid");
	selects1.add("element.type");
	
	PathQuery query = new PathQuery();
	query.setPathType("SemanticRelation");
	
	String path = "VPLMrel/PLMPort/V_Owner";
	String relation = "attribute[RoleSemantics]=='DMU_Exposed_PresentationReference3'",
			 clause  = "&&",
			 type    = " owner.type=='DMUValidationExposedPresentation'";
	
	String physicalId = getPhysicalId(paramContext, validationId);
	// Example where clause:
	// owner.to[VPLMrel/PLMPort/V_Owner].from.physicalid==P&&attribute[RoleSemantics]=='DMU_Exposed_PresentationReference3'&&
	// owner.type=='DMUValidationExposedPresentation', with P the validation's physical id.
	String whereClause = "owner.to["+path+"].from.physicalid=="+physicalId+clause+relation+"&&"+type;
	
	query.setWhereExpression(whereClause);
	PathQueryIterator pItr1 = query.getIterator(paramContext,selects1,(short)10,null,false);
	try {
	Iterator<PathWithSelect> it1=pItr1.iterator();
	// Collects every highlight id seen so far in this call, not only the current one.
	StringList highlightPIds = new StringList();
	PathWithSelect ph1;
	while(it1.hasNext()) {
		ph1 = it1.next();
		String highLightPId = ph1.getSelectData("owner.physicalid");
		String creationTime = ph1.getSelectData("owner.originated.generic");
		String slideId = ph1.getSelectData("owner.attribute[DMUValidationExposedPresentation.V_Validation_PresentationSlideId]");
		String name = ph1.getSelectData("owner.attribute[PLMEntity.PLM_ExternalID]");
		String description = ph1.getSelectData("owner.attribute[PLMEntity.V_description]");
		String rating = ph1.getSelectData("owner.attribute[DMUValidationExposedPresentation.V_Validation_Presentationrating]");
		// The two lists are read in parallel, with index i naming the same path element in both.
		StringList pElementIds = ph1.getSelectDataList("element.physicalid");
		StringList pElementTypes = ph1.getSelectDataList("element.type");
		
		JsonObjectBuilder highlightBuilder = Json.createObjectBuilder();
		highlightBuilder.add("type","DMUValidationExposedPresentation");
		highlightBuilder.add("parentId",validationId);
		highlightBuilder.add("id",highLightPId);
		
		highlightBuilder.add("creationTime",creationTime);
		
		String treeOrder = ph1.getSelectData("owner.attribute[PLMPort.V_PortTreeOrder]");
		highlightBuilder.add("treeOrder", treeOrder);
		
		highlightBuilder.add("slideId",slideId);
		highlightBuilder.add("name",name);
		highlightBuilder.add("description",description);
		highlightBuilder.add("rating",rating);
		BusinessObject highlightBo = new BusinessObject(highLightPId);
		String sOwner = highlightBo.getOwner(paramContext).getName();
		highlightBuilder.add("owner",sOwner);
		
		// When several path elements are of type VALReview, the last one wins, because add
		// replaces an existing key.
		for(int i=0;i<pElementIds.size();i++) {
			if(pElementTypes.get(i).equalsIgnoreCase("VALReview")) {
				highlightBuilder.add("repRefMarkupId", pElementIds.get(i));
			}
		}
		
		highlightPIds.add(highLightPId);
		
		StringList selects = new StringList();						// selects

		selects.add("owner.physicalid");
		selects.add("element.physicalid");
		
		// The same check query is rebuilt and run once per highlight. Checks whose path element
		// equals this highlight's id become associatedCheck entries.
		PathQuery query1 = new PathQuery();
		query1.setPathType("SemanticRelation");
		
		String path1 = "VPLMrel/PLMConnection/V_Owner";
		String relation1 = "attribute[RoleSemantics]=='DMU_Involved_ConcernReference3'",
				 clause1  = "&&",
				 type1    = " owner.type=='DMUValidationCheck'";
		
		String whereClause1 = "owner.to["+path1+"].from.physicalid=="+physicalId+clause1+relation1+"&&"+type1;
		
		query1.setWhereExpression(whereClause1);
		
		PathQueryIterator pItr = query1.getIterator(paramContext,selects,(short)10,null,false);
		try {
		Iterator<PathWithSelect> it=pItr.iterator();
		
		JsonArrayBuilder chkIds = Json.createArrayBuilder();
		while(it.hasNext()) {
			PathWithSelect ph = it.next();
			// The comparison uses element.physicalid read with getSelectData, so each path yields
			// one value to match against the highlight.
			if(highLightPId.equals(ph.getSelectData("element.physicalid"))) {
				chkIds.add(ph.getSelectData("owner.physicalid"));
			}
		}
		
		// associatedCheck is always present and is an empty array when no check points at the
		// highlight.
		highlightBuilder.add("associatedCheck", chkIds);
		
		StringList objectSelects = new StringList();
		objectSelects.add("relationship[Related Item].from.physicalid");
		objectSelects.add("relationship[Reference Document].from.physicalid");
	
		
    	// Fetches the change action and issue links for every highlight gathered so far; the loop
    	// below keeps only the row whose physical id matches the current highlight.
    	BusinessObjectWithSelectList highlightList = BusinessObject.getSelectBusinessObjectData(paramContext, highlightPIds.toArray(new String[highlightPIds.size()]), objectSelects,false);
    	
    	for (Object highlightObject : highlightList) 
    	{
    		 BusinessObjectWithSelect highlightWithSelect = (BusinessObjectWithSelect) highlightObject;
    		 String phyId =  highlightWithSelect.getPhysicalId(paramContext);
			 // The highlight is added to the output only inside this branch, so a highlight whose
			 // row is not matched here is left out of the result.
			 if (phyId.equals(highLightPId)) 
			 {
				 // Change actions are the sources of Related Item relationships and issues the
				 // sources of Reference Document relationships; a null list is treated as empty.
				 StringList changeActionIds = highlightWithSelect.getSelectDataList("relationship[Related Item].from.physicalid");
				 StringList issueIds = highlightWithSelect.getSelectDataList("relationship[Reference Document].from.physicalid");
				 StringList entityIds = new StringList();
				 if(issueIds != null) entityIds.addAll(issueIds);
				 StringList changeActIds = new StringList();
				 if(changeActionIds != null) changeActIds.addAll(changeActionIds);
					
				 // ChangeAction is emitted only when at least one is linked, each entry as id plus
				 // the Synopsis attribute as name.
				 if(changeActionIds != null && changeActionIds.size() > 0) 
				 {
					 StringList changeActionSelects=StringList.create(new String[]{"physicalid","attribute[Synopsis]"});
					 BusinessObjectWithSelectList changeActionList = BusinessObject.getSelectBusinessObjectData(paramContext, changeActIds.toArray(new String[changeActIds.size()]), changeActionSelects,false);
					 JsonArrayBuilder changeActionsBuilder = Json.createArrayBuilder();

					 for (Object changeActionObject : changeActionList)
					 {
						 BusinessObjectWithSelect changeActionWithSelect = (BusinessObjectWithSelect)changeActionObject;
						 JsonObjectBuilder changeActionBuilder = Json.createObjectBuilder();
						 changeActionBuilder.add("id",changeActionWithSelect.getSelectData("physicalid"));
						 changeActionBuilder.add("name",changeActionWithSelect.getSelectData("attribute[Synopsis]"));
						 changeActionsBuilder.add(changeActionBuilder);
					 }
					 highlightBuilder.add("ChangeAction",changeActionsBuilder);
				 } 
				 // Issue is emitted only when at least one is linked, each entry as id plus the
				 // Title attribute as name.
				 if(issueIds != null && issueIds.size()> 0 )
				 {
					 StringList issueSelects=StringList.create(new String[]{"physicalid","attribute[Title]"});
					 BusinessObjectWithSelectList issueList =  BusinessObject.getSelectBusinessObjectData(paramContext, entityIds.toArray(new String[entityIds.size()]), issueSelects,false);
					 JsonArrayBuilder issuesBuilder = Json.createArrayBuilder();
					 for (Object issueObject : issueList) 
					 {
						 BusinessObjectWithSelect issueWithSelect = (BusinessObjectWithSelect)issueObject;
						 JsonObjectBuilder issueBuilder = Json.createObjectBuilder();
						 issueBuilder.add("id",issueWithSelect.getSelectData("physicalid"));
						 issueBuilder.add("name",issueWithSelect.getSelectData("attribute[Title]"));
						 issuesBuilder.add(issueBuilder);
					 }
					 highlightBuilder.add("Issue",issuesBuilder);
				 }
				 // A highlight seen more than once would be appended once per matching row, since
				 // the batch above repeats no id but the outer query may.
				 highlightsBuilder.add(highlightBuilder);
			 }
			}
		} finally {
			// Closed on every pass, even a failed one, since a new iterator is opened for each highlight.
			pItr.close();
		}
	}
	} finally {
		// The outer iterator is closed in finally, so it is released even when a nested query or
		// lookup throws.
		pItr1.close();
	}
	
	return highlightsBuilder.build();	
	
}

/**
 * Returns one flat node per check owned by the validation through a PLMConnection V_Owner
 * relationship with role DMU_Impacted_ValidationReference5. Each node has parentId validationId,
 * so getAll hangs it under the root.
 */
public static JsonArray getChecks(Context paramContext, String validationId) throws MatrixException{
	
	JsonArrayBuilder checksBuilder = Json.createArrayBuilder();

	StringList selects = new StringList();						// selects

	selects.add("owner.physicalid");
	selects.add("owner.originated.generic");
	selects.add("owner.attribute[PLMEntity.PLM_ExternalID]");
	selects.add("owner.attribute[PLMEntity.V_description]");
	selects.add("owner.attribute[DMUValidationCheck.V_Validation_Checkstate]");
	selects.add("owner.attribute[PLMConnection.V_CnxTreeOrder]");
	
	PathQuery query = new PathQuery();
	query.setPathType("SemanticRelation");
	
	String path = "VPLMrel/PLMConnection/V_Owner";
	String relation = "attribute[RoleSemantics]=='DMU_Impacted_ValidationReference5'",
			 clause  = "&&",
			 type    = " owner.type=='DMUValidationCheck'";
	
	// The validation is matched by physical id, while the nodes written below keep validationId as
	// passed for the parentId link.
	String whereClause = "owner.to["+path+"].from.physicalid=="+getPhysicalId(paramContext, validationId)+clause+relation+"&&"+type;
	
	query.setWhereExpression(whereClause);
	
	// Results come back one path at a time; each path's owner is the check connection.
	PathQueryIterator pItr = query.getIterator(paramContext,selects,(short)10,null,false);
	Iterator<PathWithSelect> it=pItr.iterator();
	
	PathWithSelect ph;
	while(it.hasNext()) {
		ph = it.next();
		String checkIdObj = ph.getSelectData("owner.physicalid");
		String creationTime = ph.getSelectData("owner.originated.generic");
		String name = ph.getSelectData("owner.attribute[PLMEntity.PLM_ExternalID]");
		String description = ph.getSelectData("owner.attribute[PLMEntity.V_description]");
		String state = ph.getSelectData("owner.attribute[DMUValidationCheck.V_Validation_Checkstate]");
		// treeOrder comes from the connection's V_CnxTreeOrder attribute and is stored as text.
		String treeOrder = ph.getSelectData("owner.attribute[PLMConnection.V_CnxTreeOrder]");
		BusinessObject checkBo = new BusinessObject(checkIdObj);
		JsonObjectBuilder checkBuilder = Json.createObjectBuilder();
		checkBuilder.add("type","DMUValidationCheck");
		checkBuilder.add("parentId",validationId);
		checkBuilder.add("id",checkIdObj);
		checkBuilder.add("name", name);
		// The owner is read with one extra database call per check.
		checkBuilder.add("owner",checkBo.getOwner(paramContext).getName());
		checkBuilder.add("description", description);
		checkBuilder.add("state", state);
		checkBuilder.add("treeOrder", treeOrder);
		checkBuilder.add("creationTime", creationTime);
		checksBuilder.add(checkBuilder);
	}
	// Closed only after a complete iteration.
	pItr.close();
	
	return checksBuilder.build();
}


/** 
* taking in a string id and outputting a JSON list of all the requirements in the checks of the input object. 
* @param paramContext
* @param validationId
* @return
* @throws MatrixException
*/

public static JsonArray getRequirementInChecks(Context paramContext, String validationId) throws MatrixException{
	
	// Returns one Requirement node per requirement path on the validation's checks. Each node's
	// parentId is the owning check's physical id, which is the key getAll uses for checks.
	JsonArrayBuilder requirementBuilder = Json.createArrayBuilder();
	
	StringList selects2 = new StringList();						// selects

	selects2.add("element.physicalid");
	selects2.add("owner.physicalid");
	
	PathQuery query2 = new PathQuery();
	query2.setPathType("SemanticRelation");
	
	String path2 = "VPLMrel/PLMConnection/V_Owner";
	String relation2 = "attribute[RoleSemantics]=='DMU_Checked_RequirementReference3'",
			 clause2  = "&&",
			 type2    = " owner.type=='DMUValidationCheck'";
	
	// Only paths owned by DMUValidationCheck objects with role DMU_Checked_RequirementReference3
	// match.
	String whereClause2 = "owner.to["+path2+"].from.physicalid=="+getPhysicalId(paramContext, validationId)+clause2+relation2+"&&"+type2;
	
	query2.setWhereExpression(whereClause2);
	PathQueryIterator pItr2 = query2.getIterator(paramContext,selects2,(short)10,null,false);
	Iterator<PathWithSelect> it2=pItr2.iterator();
	PathWithSelect ph2;
	while(it2.hasNext()) {
		ph2 = it2.next();
		// element.physicalid is read as a single value, so each path contributes one requirement
		// id.
		String requirementId = ph2.getSelectData("element.physicalid");
		String ownerCheckId = ph2.getSelectData("owner.physicalid");
		JsonObjectBuilder requirementBuilderTmp = Json.createObjectBuilder();
		requirementBuilderTmp.add("type","Requirement");
		requirementBuilderTmp.add("parentId",ownerCheckId);
		requirementBuilderTmp.add("id",requirementId);
		requirementBuilder.add(requirementBuilderTmp);
	}
	pItr2.close();
	
	return requirementBuilder.build();
}

/**
 * Builds the single DMUValidationValidated category node. Its validatedObjects array gets one
 * entry per validated-object path, and its id comes from a second query further down.
 */
public static JsonObject getValidatedObjects(Context paramContext, String validationId) throws MatrixException{
	StringList selects3 = new StringList();						// selects

	selects3.add("element.physicalid");
	selects3.add("owner.physicalid");
	selects3.add("element.type");
	
	PathQuery query3 = new PathQuery();
	query3.setPathType("SemanticRelation");
	
	String path3 = "VPLMrel/PLMConnection/V_Owner";
	String relation3 = "attribute[RoleSemantics]=='DMU_Validated_ObjectReference3'",
			 clause3  = "&&",
			 type3    = " owner.type=='DMUValidationValidated'";
	
	String physicalId = getPhysicalId(paramContext, validationId);
	String whereClause3 = "owner.to["+path3+"].from.physicalid=="+physicalId+clause3+relation3+"&&"+type3;
	
	query3.setWhereExpression(whereClause3);
	
	PathQueryIterator pItr3 = query3.getIterator(paramContext,selects3,(short)10,null,false);
	Iterator<PathWithSelect> it3=pItr3.iterator();
	
	// parentId is fixed here; the id is filled in only after the second query has run.
	JsonObjectBuilder validationNodeRef = Json.createObjectBuilder();
	validationNodeRef.add("type","DMUValidationValidated");
	validationNodeRef.add("parentId",validationId);
	
	JsonArrayBuilder validationBuilderRef =  Json.createArrayBuilder();
	
	PathWithSelect ph3;
	JsonObjectBuilder validationBuilderTmp = null ;
	while(it3.hasNext()) {
		// A fresh id array per path keeps the PathElements of different entries apart.
		JsonArrayBuilder validationObjectIds = Json.createArrayBuilder();
		ph3 = it3.next();
		StringList chkElementIds = ph3.getSelectDataList("element.physicalid");
		StringList chkElementTypes = ph3.getSelectDataList("element.type");
		// The type of the first path element decides the handling. Document-like types (Document,
		// Requirement, Requirement Specification, Chapter) are recorded as a plain list of object
		// ids.
		if(chkElementTypes.get(0).equals("Document") || chkElementTypes.get(0).equals("Requirement") ||
		   chkElementTypes.get(0).equals("Requirement Specification")|| chkElementTypes.get(0).equals("Chapter")) {
			JsonObjectBuilder validationBuilderDoc = Json.createObjectBuilder();
			// One entry holds the whole path, and referenceName is the Title of the first element.
			for (int i=0; i<chkElementIds.size(); i=i+1) {
				validationObjectIds.add(chkElementIds.get(i));
			}
			validationBuilderDoc.add("PathElements",validationObjectIds);
			// referenceName is the Title of the first element only, read by a separate MQL call.
			String title= MqlUtil.mqlCommand(paramContext, "print bus $1 select $2 dump", new String[] {chkElementIds.get(0), "attribute[Title]"});
			validationBuilderDoc.add("referenceName",title);
			validationBuilderRef.add(validationBuilderDoc);
		}
		else {
			// For other types the element ids are treated as relationship ids, and each
			// relationship's ends, its own id and names are selected.
			StringList objectSelects = new StringList();
			objectSelects.add("from.physicalid");
			objectSelects.add("to.physicalid");
			objectSelects.add("physicalid");
			objectSelects.add("attribute[PLMInstance.PLM_ExternalID]");
			objectSelects.add("to.attribute[V_Name]");
		
			
	    	RelationshipWithSelectList retrieveRelationshipsList = Relationship.getSelectRelationshipData(paramContext, chkElementIds.toArray(new String[chkElementIds.size()]), objectSelects,false);
	    	// Nothing is added for a path when none of its ids resolves to a relationship.
	    	if(retrieveRelationshipsList != null && !retrieveRelationshipsList.isEmpty()) {
	    		validationBuilderTmp = Json.createObjectBuilder();
	    		// refExist stays true until at least one id has been put into PathElements; while
	    		// it is true, the entry is dropped.
	    		boolean refExist = true;
		    	for(int i=0; i < retrieveRelationshipsList.size(); i++) {
		    		RelationshipWithSelect relsWS = retrieveRelationshipsList.get(i);
		    		if(i==0) {
		    			String fromId = relsWS.getSelectData("from.physicalid");
		    			// An empty from id on a single-element path means the element is a bare
		    			// reference object, so its V_Name is read instead. If the name is empty,
		    			// the entry is dropped.
		    			if(fromId.length() == 0 && chkElementIds.size() == 1){
		    				StringList refSelects = StringList.create(new String []{"attribute[PLMEntity.V_Name]"});
		    				BusinessObjectWithSelect refObject = BusinessObjectWithSelect.getSelectBusinessObjectData(paramContext, chkElementIds.toArray(new String[chkElementIds.size()]), refSelects,false).firstElement();
		    				String attrVal = refObject.getSelectData("attribute[PLMEntity.V_Name]");
		    				if(attrVal.length() > 0) {
		    					validationObjectIds.add(chkElementIds.get(0));
		    					validationBuilderTmp.add("referenceName",attrVal);
		    					refExist = false;
		    				}
		    				// Leaving the loop here skips the instance handling below, so a bare
		    				// reference contributes only its own id and name.
		    				break;
		    			}
		    			else {
		    				// The first relationship's from id is the root reference and starts
		    				// the path.
		    				validationObjectIds.add(fromId);
		    				refExist = false;
		    			}
		    		}
		    		// Each relationship adds its own id and then its target, so the path
		    		// alternates reference, instance, reference.
		    		validationObjectIds.add(relsWS.getSelectData("physicalid"));
		    		validationObjectIds.add(relsWS.getSelectData("to.physicalid"));
		    		refExist = false;
		    		// Only the last relationship supplies instanceName and referenceName. Example:
		    		// relationships r1 (R0 to P1) and r2 (P1 to P2) give PathElements [R0, r1, P1,
		    		// r2, P2], instanceName from r2 and referenceName from P2's V_Name.
		    		if(i == (retrieveRelationshipsList.size()-1)) {
		    				validationBuilderTmp.add("instanceName",relsWS.getSelectData("attribute[PLMInstance.PLM_ExternalID]"));
		    				validationBuilderTmp.add("referenceName",relsWS.getSelectData("to.attribute[V_Name]"));
		    		}
		    	}
		    	if(!refExist) {
		    		 validationBuilderTmp.add("PathElements",validationObjectIds);
		    		 validationBuilderRef.add(validationBuilderTmp);
		    	}
	    	}
		}
	} 
	pItr3.close();
	

	// A second query finds the Validated owner itself, through role
	// DMU_Impacted_ValidationReference5 on the same V_Owner path.
	PathQuery query4 = new PathQuery();
	query4.setPathType("SemanticRelation");
	
	String relation4 = "attribute[RoleSemantics]=='DMU_Impacted_ValidationReference5'";
	String clause4  = "&&";
	String type4    = " owner.type=='DMUValidationValidated'";
	
	String whereClause4 = "owner.to["+path3+"].from.physicalid=="+physicalId+clause4+relation4+"&&"+type4;
	
	query4.setWhereExpression(whereClause4);
	PathQueryIterator pItr4 = query4.getIterator(paramContext,selects3,(short)10,null,false);
	String validatedId = "";
	// Only the first match is used; any further matches are ignored.
	if(pItr4.hasNext()) {
		ph3 = pItr4.next();
		validatedId =ph3.getSelectData("owner.physicalid");
	}
	pItr4.close();
	
	
	// id is an empty string when the second query finds nothing.
	validationNodeRef.add("id",validatedId);
	validationNodeRef.add("validatedObjects",validationBuilderRef);


	return validationNodeRef.build();
	
}

private static String getPhysicalId(Context paramContext, String objectId) throws MatrixException
{
    // Prints the physicalid select for any id form. trim() strips surrounding whitespace, so the
    // value compares equal to selected physicalid values and fits inside where clauses.
    return MqlUtil.mqlCommand(paramContext, "print bus $1 select $2 dump", new String[] {objectId, "physicalid"}).trim();
}

/**
 * Skips null and empty values, so the key is absent instead of holding an empty string.
 */
private static void addString(JsonObjectBuilder builder, String key, String value)
{
    if (value != null && !value.isEmpty())
    {
        builder.add(key, value);
    }
}

/**
 * Skips null or empty input. Otherwise the generic date text is parsed and stored as epoch
 * milliseconds, a JSON number.
 */
private static void addDate(JsonObjectBuilder builder, String key, String value) throws MatrixException
{
    if (value != null && !value.isEmpty())
    {
        Date date = DateFormatUtil.parseGeneric(value);
        builder.add(key, date.getTime());
    }
}
/**
 * Parses the text as JSON and nests the resulting object or array under the key; text that is not
 * valid JSON makes the reader throw a JsonException.
 */
private static void addJson(JsonObjectBuilder builder, String key, String value)
{
    if (value != null && !value.isEmpty())
    {
        Reader reader = new StringReader(value);
        JsonReader jsonReader = Json.createReader(reader);
        JsonStructure json = jsonReader.read();
        builder.add(key, json);
    }
}	

/**
 * Returns the physical ids of the objects reached from objectId over PLMConnection V_Owner
 * relationships; the physicalid select is fetched but not part of the result.
 */
public static StringList getConnections(Context paramContext, String objectId) throws MatrixException {
  String[] objectIds = { objectId };
  
  StringList selects = new StringList();
  selects.add("from[VPLMrel/PLMConnection/V_Owner].to.physicalid");
  selects.add("physicalid"); 
  return BusinessObject.getSelectBusinessObjectData(paramContext, objectIds, selects)
    .firstElement().getSelectDataList("from[VPLMrel/PLMConnection/V_Owner].to.physicalid");
  }

  /**
   * Builds the DMUValidationContext node. It holds the context object ids, an optional serviceID,
   * and one detail entry per existing, readable context object.
   */
  public static JsonObject getContexts(Context paramContext, String validationId) throws MatrixException {
		StringList selectSValList = new StringList();
		selectSValList.add("element.physicalid");
		selectSValList.add("owner.physicalid");
		
		PathQuery queryVal = new PathQuery();
		queryVal.setPathType("SemanticRelation");
		
		String pathVal = "VPLMrel/PLMConnection/V_Owner";
		String relationV = "attribute[RoleSemantics]=='DMU_ContextReference'",
				 clauseV  = "&&",
				 contextType    = " owner.type=='DMUValidationContext'";
		
		String whereClausevalidation= "owner.to["+pathVal+"].from.physicalid=="+getPhysicalId(paramContext, validationId)+clauseV+relationV+"&&"+contextType;
		queryVal.setWhereExpression(whereClausevalidation);
		
		PathQueryIterator pItrval = queryVal.getIterator(paramContext,selectSValList,(short)10,null,false);
		Iterator<PathWithSelect> itVal=pItrval.iterator();
		PathWithSelect phVal=null;
		StringList contextIds = new StringList();
		// Placeholder that stays the node id when no context path matches.
		String ownerId="ownerId";
		JsonArrayBuilder contextsArrBuilder = Json.createArrayBuilder();
		// Element ids from all matching paths are merged, while the owner id is overwritten on
		// each pass, so the last path's owner is used.
		while(itVal.hasNext()) {
			phVal = itVal.next();
			contextIds.addAll(phVal.getSelectDataList("element.physicalid"));
			ownerId = phVal.getSelectData("owner.physicalid");
		}
		pItrval.close();
		// With no context ids, the batch fetch below runs on an empty array and the contexts array
		// stays empty.
		String[] objectIds = contextIds.toArray(new String[contextIds.size()]);
		
		StringList selectSmetaData = StringList.create(new String[] { "type", "physicalid", "parentId",
		          "cestamp", "attribute[V_usage]", "attribute[V_Name]", "attribute[Title]", "attribute[V_description]",
		          "to[PLMCoreRepInstance].attribute[V_usage]",
		          "to[PLMCoreRepInstance].attribute[V_Name]",
		          "attribute[PLMCoreStreamStorage.Stream]",
		          "originated.generic", "modified.generic",
		          "current.access[read]", "current.access[modify]", "exists" });
			
			BusinessObjectWithSelectList metaDataList = BusinessObject.getSelectBusinessObjectData(paramContext,
			        objectIds, selectSmetaData, false);
			JsonObjectBuilder contextsBuilder = Json.createObjectBuilder();
			contextsBuilder.add("type", "DMUValidationContext");
			contextsBuilder.add("parentId", validationId);
			// Child entries below use this same ownerId as parentId; they are nested in this node
			// rather than linked through getAll's map.
			contextsBuilder.add("id", ownerId);
			
			// contextIds and the service lookup happen only when at least one context id was
			// found.
			if(contextIds.size() > 0) {
				JsonArrayBuilder contextsIdBuilder = Json.createArrayBuilder();
				for(int k=0;k<contextIds.size();k++) {
					contextsIdBuilder.add(contextIds.get(k));
				}
				contextsBuilder.add("contextIds", contextsIdBuilder.build());
				// The owner's path ids are returned as one comma-separated dump and split apart
				// here.
				String[] pathIds = MqlUtil.mqlCommand(paramContext, "print bus $1 select $2 dump", new String[] {ownerId, "paths.path.id"}).split(",");
				for(int i=0; i<pathIds.length; i++) {
					// Each path is asked for its service; when several are non-empty, the last one
					// is kept, because add replaces the key.
					String serviceId = MqlUtil.mqlCommand(paramContext, "print path $1 select $2 dump", new String[] {pathIds[i], "service"});
					if(!serviceId.isEmpty())
						contextsBuilder.add("serviceID", serviceId);
				}
			}

			// Objects that no longer exist, or that the user cannot read, are skipped without any
			// error entry.
			for (BusinessObjectWithSelect boWithSel : metaDataList) {
			   if (Boolean.parseBoolean(boWithSel.getSelectData("exists"))) {

        if (Boolean.parseBoolean(boWithSel.getSelectData("current.access[read]"))) {
          JsonObjectBuilder contextObjBuilderTmp = Json.createObjectBuilder();
          addString(contextObjBuilderTmp, "type", boWithSel.getSelectData("type"));
          addString(contextObjBuilderTmp, "id", boWithSel.getSelectData("physicalid"));
          addString(contextObjBuilderTmp, "parentId", ownerId);
          addString(contextObjBuilderTmp, "cestamp", boWithSel.getSelectData("cestamp"));
          addString(contextObjBuilderTmp, "usage", boWithSel.getSelectData("attribute[V_usage]"));
          // name prefers V_Name and falls back to Title; if both are empty, no name key is
          // written.
          if (!boWithSel.getSelectData("attribute[V_Name]").equals(""))
            addString(contextObjBuilderTmp, "name", boWithSel.getSelectData("attribute[V_Name]")); 
          else if (!boWithSel.getSelectData("attribute[Title]").equals(""))
            addString(contextObjBuilderTmp, "name", boWithSel.getSelectData("attribute[Title]")); 
          addString(contextObjBuilderTmp, "description", boWithSel.getSelectData("attribute[V_description]"));
          addString(contextObjBuilderTmp, "purpose", boWithSel.getSelectData("to[PLMCoreRepInstance].attribute[V_usage]"));
          addString(contextObjBuilderTmp, "symbolicName", boWithSel.getSelectData("to[PLMCoreRepInstance].attribute[V_Name]"));
          // The stored stream attribute is parsed as JSON and nested under manifest, not copied as
          // text.
          addJson(contextObjBuilderTmp, "manifest", boWithSel.getSelectData("attribute[PLMCoreStreamStorage.Stream]"));
          addDate(contextObjBuilderTmp, "created", boWithSel.getSelectData("originated.generic"));
          addDate(contextObjBuilderTmp, "modified", boWithSel.getSelectData("modified.generic"));
          // access is 1 only with modify access; otherwise the key is absent.
          if (Boolean.parseBoolean(boWithSel.getSelectData("current.access[modify]")))
            contextObjBuilderTmp.add("access", 1); 
          contextsArrBuilder.add(contextObjBuilderTmp);
        }
    	}
      }
    // contexts is always present, as an empty array when nothing was readable.
    contextsBuilder.add("contexts", contextsArrBuilder);
    return contextsBuilder.build();
  }
  
  /**
   * Builds the DMUValidationParticipants node from the participants-list paths owned by the
   * validation; only type, parentId and id are emitted.
   */
  public static JsonObject getParticipantsMembers(Context paramContext, String validationId) throws MatrixException
{
	
	StringList selects = new StringList();						// selects

	selects.add("element.physicalid");
	selects.add("owner.physicalid");
	
	PathQuery query = new PathQuery();
	query.setPathType("SemanticRelation");
	
	String path = "VPLMrel/PLMConnection/V_Owner";
	String relation = "attribute[RoleSemantics]=='DMU_Participants_ListReference'",
			 clause  = "&&",
			 type    = " owner.type=='DMUValidationParticipants'";
	
	String whereClause = "owner.to["+path+"].from.physicalid=="+getPhysicalId(paramContext, validationId)+clause+relation+"&&"+type;
	
	query.setWhereExpression(whereClause);
	
	PathQueryIterator pItr = query.getIterator(paramContext,selects,(short)10,null,false);
	Iterator<PathWithSelect> it=pItr.iterator();
	
	PathWithSelect pathSelectObj;
	// The placeholder "ownerId" remains the node id when no participants path matches.
	String pOwnerId="ownerId";
	StringList  pIds = new StringList();
	
	JsonObjectBuilder participantsBuilder = Json.createObjectBuilder();
	participantsBuilder.add("type", "DMUValidationParticipants");
	participantsBuilder.add("parentId", validationId);
	while(it.hasNext()) {
		pathSelectObj = it.next();
		pIds.addAll(pathSelectObj.getSelectDataList("element.physicalid"));
		// The owner id is overwritten on each path, so the last match supplies the node id.
		pOwnerId = pathSelectObj.getSelectData("owner.physicalid");
	}

	pItr.close();

	participantsBuilder.add("id", pOwnerId);
	

	
	return participantsBuilder.build();
	
}  

/**
 * checks the stream information of the markup given as a parameter
 * returns 1 when its master stream is a WebReviewContent stream (web markup),
 * 2 when it has other stream information, 0 when it has none
 * 
 * @param paramContext
 * @param markupId
 * @return
 * @throws MatrixException
 */
private static int isAWebMarkup(Context paramContext, String markupId)throws MatrixException{

	  // Asks the stream information service about a single markup object and grades what it finds.
	  try {
		  INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();  
        
	      List<INavBusObject> lNavBusObject = new ArrayList<>();
	      // The markup is wrapped as a business object of type VALReview so that the navigation
	      // service can resolve it.
	      lNavBusObject.add( navBusProvider.createNavBusObject(paramContext, new Oxid( markupId, "VALReview" , BaseKind.businessobject)));
	      Map<INavBusObject, IStreamInformationList> mapBusToIStreams = StreamManagementProvider.getStreamInformationServices().getStreamInformations (paramContext, lNavBusObject);
	      Set<INavBusObject> setKeys = mapBusToIStreams.keySet();
	      Iterator<INavBusObject> iterKeys = setKeys.iterator();
	      // Starts at 0, meaning no stream information was found for any key.
	      int webMarkupState = 0;
	        while( iterKeys.hasNext())
	        {
	            INavBusObject key = iterKeys.next();    
	            IStreamInformationList listIStreams = mapBusToIStreams.get( key );
	            // A non-null stream list sets the result to 2 even when it has no master stream.
	            if( listIStreams != null )
	            {
	            	webMarkupState = 2;
	            	IStreamInformation master = listIStreams.getMasterStream();
	                if(null != master )
	                {
	                    // A master stream persisted as WebReviewContent returns 1 at once; later
	                    // keys are not examined.
	                    if(master.getPersistencyName().equals("WebReviewContent"))
	                    	return 1;
	                }
	            }  
	        } 
	  
	  // Returns 2 or 0 once no WebReviewContent master has been seen.
	  return webMarkupState;
	  } catch (Exception e) {
		  // Any failure, including runtime exceptions from the services, is rethrown as
		  // MatrixException.
		  throw new MatrixException(e);
	  }
}


}
