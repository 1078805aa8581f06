/*
 * Turns JSON text into model objects. Each public static method builds a new Gson and calls
 * fromJson with one fixed target class, so the methods differ only in the type they return. No
 * state is kept between calls. Null text gives null back, which covers the null that
 * HttpUtils.getRequest returns when no stream is available. Malformed text throws Gson's unchecked
 * JsonSyntaxException instead of returning null.
 */
package hq88.learn.utility;

import com.google.gson.Gson;

import hq88.learn.adapter.ModelResultMoodComment;
import hq88.learn.model.AddFriendModel;
import hq88.learn.model.CollegeApplyDetail;
import hq88.learn.model.CollegeCourseList;
import hq88.learn.model.CollegeCourseType;
import hq88.learn.model.CompanyInfo;
import hq88.learn.model.CourseDetail;
import hq88.learn.model.CourseInfos;
import hq88.learn.model.CourseNote;
import hq88.learn.model.CourseShares;
import hq88.learn.model.CourseVideo;
import hq88.learn.model.Dynamic;
import hq88.learn.model.GetSecurityCode;
import hq88.learn.model.HomePageInfos;
import hq88.learn.model.LearnNoteModel;
import hq88.learn.model.ModelCityInfos;
import hq88.learn.model.ModelComanyAddress;
import hq88.learn.model.ModelContactFriends;
import hq88.learn.model.ModelContacts;
import hq88.learn.model.ModelEmailInfoDetail;
import hq88.learn.model.ModelEmailInfos;
import hq88.learn.model.ModelGetProvinces;
import hq88.learn.model.ModelJiHua;
import hq88.learn.model.ModelMyPage;
import hq88.learn.model.ModelMyPostAddFriend;
import hq88.learn.model.ModelPayResult;
import hq88.learn.model.ModelPlanList;
import hq88.learn.model.ModelRatingInfo;
import hq88.learn.model.ModelRecodeInfos;
import hq88.learn.model.ModelResult;
import hq88.learn.model.ModelResultInt;
import hq88.learn.model.ModelShareInfos;
import hq88.learn.model.ModelUpdateInfo;
import hq88.learn.model.ModelUpdateRecode;
import hq88.learn.model.NewStudents;
import hq88.learn.model.NoteDetailModel;
import hq88.learn.model.ProductDetail;
import hq88.learn.model.ProductPay;
import hq88.learn.model.QyServiceModel;
import hq88.learn.model.SecondaryMenu;
import hq88.learn.model.StudyFriendsCircle;
import hq88.learn.model.StudyKing;
import hq88.learn.model.UnReadMsgFriendCircles;
import hq88.learn.model.UnReadMsgFriendCirclesCount;
import hq88.learn.model.UniversalCourse;
import hq88.learn.model.UpdateCompanyInfo;
import hq88.learn.model.UserInfo;
import hq88.learn.model.UserRegister;
import hq88.learn.model.ZhengShuCourseModel;
import hq88.learn.model.ZhengShuModel;
import hq88.learn.model.ZhubaoCourseType;

/**
 * Has no fields; because each call allocates its own Gson, concurrent callers share nothing.
 */
public class JsonUtil {

	/**
	 * JSON keys match UserInfo fields by Java field name unless the model annotates them
	 * otherwise, and keys with no matching field are skipped without error.
	 */
	public static UserInfo parseLoginJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, UserInfo.class);
	}

	/**
	 * Text that is the JSON literal null also yields null, so callers test the result before using
	 * it.
	 */
	public static CourseInfos parseMainJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, CourseInfos.class);
	}

	/**
	 * Fields with no key in the text are not written by Gson and keep whatever value the object
	 * was created with.
	 */
	public static SecondaryMenu parseSecondaryMenu(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, SecondaryMenu.class);
	}

	public static ModelUpdateInfo parseUpdateJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelUpdateInfo.class);
	}

	public static ModelResult parseResultJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelResult.class);
	}

	/**
	 * A value that cannot convert to the field's type, such as a word where an int is declared,
	 * throws JsonSyntaxException.
	 */
	public static ModelResultInt parseResultIntJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelResultInt.class);
	}

	/**
	 * The target class is imported from the adapter package rather than the model package; parsing
	 * works the same way.
	 */
	public static ModelResultMoodComment parseResultMoodCommentJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelResultMoodComment.class);
	}

	public static ModelUpdateRecode parseUpdateRecode(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelUpdateRecode.class);
	}

	/**
	 * Gson checks that the whole text was consumed, so extra content after the closing brace makes
	 * it throw instead of being ignored.
	 */
	public static CourseDetail parseCourseDetailJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, CourseDetail.class);
	}

	public static CourseShares parseCourseShareJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, CourseShares.class);
	}

	public static CourseVideo parseCourseVideoJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, CourseVideo.class);
	}

	/**
	 * If the model declares List fields, Gson fills them with ArrayList instances built element by
	 * element.
	 */
	public static ModelEmailInfos parseEmailJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelEmailInfos.class);
	}

	public static ModelShareInfos parseShareJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelShareInfos.class);
	}

	/**
	 * Fields marked static or transient are skipped, even when the text has a key of the same
	 * name.
	 */
	public static ModelRecodeInfos parseRecodeJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelRecodeInfos.class);
	}

	/**
	 * When one key appears twice in an object, each occurrence is assigned in turn, so the last
	 * value wins.
	 */
	public static ModelContacts parseContactJson(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelContacts.class);
	}

	/**
	 * The text {} gives an instance on which Gson writes no fields.
	 */
	public static ModelEmailInfoDetail parseEmailInfoDetail(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelEmailInfoDetail.class);
	}

	public static ModelRatingInfo parseRatingInfo(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelRatingInfo.class);
	}

	public static ModelMyPage parseMyPageInfo(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelMyPage.class);
	}

	/**
	 * A JSON array given where the model declares a plain object field throws JsonSyntaxException.
	 */
	public static ModelGetProvinces parseProvinces(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelGetProvinces.class);
	}

	public static ModelCityInfos parseCitys(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelCityInfos.class);
	}

	/**
	 * Gson writes fields directly by reflection, private ones included, so the model needs no
	 * setters.
	 */
	public static CollegeCourseType parseCollegeCourseType(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, CollegeCourseType.class);
	}

	/**
	 * If the model has no no-argument constructor, Gson allocates it without running any
	 * constructor, so field initializers do not run.
	 */
	public static CollegeCourseList parseCollegeCourseList(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, CollegeCourseList.class);
	}

	public static CollegeApplyDetail parseCollegeCourseApplyDetail(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, CollegeApplyDetail.class);
	}

	/**
	 * A key whose value is null leaves a primitive field unchanged and sets an object field to
	 * null.
	 */
	public static StudyFriendsCircle parseStudyFriendsCircle(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, StudyFriendsCircle.class);
	}

	/**
	 * Example: the value 1.5 for an int field throws, because Gson reads int values as whole
	 * numbers only.
	 */
	public static HomePageInfos parseHomePage(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, HomePageInfos.class);
	}

	/**
	 * Example: 3000000000 for an int field throws, because it exceeds Integer.MAX_VALUE, which is
	 * 2147483647.
	 */
	public static ModelJiHua parseJiHua(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelJiHua.class);
	}

	/**
	 * A JSON number read into a String field becomes its text, so 12 arrives as "12".
	 */
	public static ModelPlanList parsePlanItem(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelPlanList.class);
	}

	/**
	 * A boolean field also accepts a quoted string, which Gson passes to Boolean.parseBoolean, so
	 * "true" gives true and any other word gives false.
	 */
	public static NewStudents parseNewStudents(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, NewStudents.class);
	}

	public static StudyKing parseStudyKing(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, StudyKing.class);
	}

	public static QyServiceModel parseQyService(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, QyServiceModel.class);
	}

	public static ZhengShuModel parseZhengShu(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ZhengShuModel.class);
	}

	public static ZhengShuCourseModel parseZhengShuList(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ZhengShuCourseModel.class);
	}

	/**
	 * Escape sequences inside JSON strings are decoded before the value is stored in the field.
	 */
	public static CourseNote parseCourseNoteList(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, CourseNote.class);
	}

	public static LearnNoteModel parseLearnNote(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, LearnNoteModel.class);
	}

	public static NoteDetailModel parseNodeDetail(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, NoteDetailModel.class);
	}

	public static AddFriendModel parseAddFriend(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, AddFriendModel.class);
	}

	public static Dynamic parseDynamic(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, Dynamic.class);
	}

	public static ModelComanyAddress parseCompanyAddress(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelComanyAddress.class);
	}

	public static UnReadMsgFriendCircles parseUnReadMsgFriendCircles(
			String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, UnReadMsgFriendCircles.class);
	}

	public static UnReadMsgFriendCirclesCount parseUnReadMsgFriendCirclesCount(
			String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, UnReadMsgFriendCirclesCount.class);
	}

	public static ModelMyPostAddFriend parseModelMyPostAddFriend(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelMyPostAddFriend.class);
	}

	/**
	 * Any fields inherited from superclasses of ProductPay are filled from the same JSON object as
	 * the class's own fields.
	 */
	public static ProductPay parseModelProductPay(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ProductPay.class);
	}

	public static GetSecurityCode parseGetSecurityCode(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, GetSecurityCode.class);
	}

	public static UserRegister parseUserRegister(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, UserRegister.class);
	}

	/**
	 * If two fields in the class hierarchy map to the same JSON name, Gson throws
	 * IllegalArgumentException when it first builds the adapter for the class.
	 */
	public static ProductDetail parseProductDetail(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ProductDetail.class);
	}

	public static CompanyInfo parseCompanyInfo(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, CompanyInfo.class);
	}

	public static UpdateCompanyInfo parseUpdateCompanyInfo(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, UpdateCompanyInfo.class);
	}

	public static ModelContactFriends parseModelContactFriendsInfo(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelContactFriends.class);
	}

	public static ModelPayResult parseModelPayResultInfo(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ModelPayResult.class);
	}

	public static ZhubaoCourseType parseZhubaoCourseTypeInfo(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, ZhubaoCourseType.class);
	}

	/**
	 * Nothing is cached, so parsing the same text twice returns two separate UniversalCourse
	 * instances.
	 */
	public static UniversalCourse parseUniversalCourseInfo(String temp) {
		Gson gson = new Gson();
		return gson.fromJson(temp, UniversalCourse.class);
	}
}
