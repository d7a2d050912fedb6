/*
 * Holds one problem-library record as a plain mutable bean. Each private field has a getter and
 * setter that return or store the value unchanged, with no checks and no rules between fields.
 * Unset numbers read as 0 and unset strings as null, so a caller reading a partly filled record
 * must expect null text.
 */
package com.cmcc.speedtest.component;

/**
 * 问题库数据
 */
public class ProblemData {

	private int id;// ID
	private String image_url; // 图片URL
	private String amr_url; // 录音URL
	private String location;// 问题发生地
	/**
	 * The time is kept as text, so this class does no date parsing or format check.
	 */
	private String problem_time;// 问题发生时间
	/**
	 * question_business_type, question_classification, instruction_manual and problem_state are
	 * raw int codes. Nothing here checks them against a known range, so any int is accepted and
	 * kept.
	 */
	private int question_business_type;// 问题所属业务
	private int question_classification;// 分类
	private int instruction_manual;// 二级分类
	private String problem_description;// 问题描述
	private int problem_state;// 问题状态
	private String processiong_procedure;// 处理过程
	/**
	 * The setter keeps whatever float it gets, including a negative value or NaN.
	 */
	private float problem_fre;// 问题出现频率

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getAmr_url() {
		return amr_url;
	}

	public void setAmr_url(String amr_url) {
		this.amr_url = amr_url;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getProblem_time() {
		return problem_time;
	}

	public void setProblem_time(String problem_time) {
		this.problem_time = problem_time;
	}

	public int getQuestion_business_type() {
		return question_business_type;
	}

	public void setQuestion_business_type(int question_business_type) {
		this.question_business_type = question_business_type;
	}

	public int getQuestion_classification() {
		return question_classification;
	}

	public void setQuestion_classification(int question_classification) {
		this.question_classification = question_classification;
	}

	public int getInstruction_manual() {
		return instruction_manual;
	}

	public void setInstruction_manual(int instruction_manual) {
		this.instruction_manual = instruction_manual;
	}

	public String getProblem_description() {
		return problem_description;
	}

	public void setProblem_description(String problem_description) {
		this.problem_description = problem_description;
	}

	public int getProblem_state() {
		return problem_state;
	}

	public void setProblem_state(int problem_state) {
		this.problem_state = problem_state;
	}

	public String getProcessiong_procedure() {
		return processiong_procedure;
	}

	public void setProcessiong_procedure(String processiong_procedure) {
		this.processiong_procedure = processiong_procedure;
	}

	public float getProblem_fre() {
		return problem_fre;
	}

	public void setProblem_fre(float problem_fre) {
		this.problem_fre = problem_fre;
	}
}
