package renveLio.swf.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renveLio.tags.AbcTag;
import renveLio.tags.CharacterDef;
import renveLio.tags.Container;
import renveLio.tags.ExportTag;
import renveLio.tags.PlaceObjectTag;
import renveLio.tags.ReflectTag;
import renveLio.tags.SceneLabelsTag;
import renveLio.tags.SymbolClassTag;
import renveLio.tags.SymbolTag;
import renveLio.tags.Tag;

/**
 * A movie as the passes read it: its header, its tags in file order, and the indexes of them.
 */
public class ConstantPool {

	private final SwfHeader swfHeader;
	private int targetVersion;
	private final List<Tag> tags = new ArrayList<>();
	private final List<AbcTag> abcTags = new ArrayList<>();

	/** The index just past the first frame's code 1 tag, -1 until then */
	private int firstFrameIndex = -1;

	private ReflectTag reflectTag;
	private final Map<Integer, String> symbolMap = new HashMap<>();
	private String mainClass;
	private final List<SymbolClassTag> symbolClassTags = new ArrayList<>();
	private SymbolTag symbolTag;
	private SceneLabelsTag sceneLabels;
	private final Map<Integer, List<PlaceObjectTag>> placeObjects = new HashMap<>();
	private final List<ExportTag> exports = new ArrayList<>();
	private final List<Container> sprites = new ArrayList<>();
	private final Map<Integer, CharacterDef> characters = new HashMap<>();

	/** Character id to its links */
	public Map<Integer, ClassInfo> definitions = new HashMap<>();

	public ConstantPool(SwfHeader swfHeader) {
		
		this.swfHeader = swfHeader;
	}

	public final SwfHeader getSwfHeader() {
		return this.swfHeader;
	}

	/**
	 * The version that a save writes.
	 */
	public final int getTargetVersion() {
		return this.targetVersion;
	}

	public final void setTargetVersion(int targetVersion) {
		this.targetVersion = targetVersion;
	}

	public final List<Tag> getTags() {
		return this.tags;
	}

	public final List<AbcTag> getAbcTags() {
		return this.abcTags;
	}

	public final boolean hasAbcTags() {
		return !this.abcTags.isEmpty();
	}

	public final int getFirstFrameIndex() {
		return this.firstFrameIndex;
	}

	public final void setFirstFrameIndex(int firstFrameIndex) {
		this.firstFrameIndex = firstFrameIndex;
	}

	public final ReflectTag getReflectTag() {
		return this.reflectTag;
	}

	public final void setReflectTag(ReflectTag reflectTag) {
		this.reflectTag = reflectTag;
	}

	/**
	 * Symbol id to class name.
	 */
	public final Map<Integer, String> getSymbolMap() {
		return this.symbolMap;
	}

	/**
	 * The class named by symbol id 0, or null.
	 */
	public final String getMainClass() {
		return this.mainClass;
	}

	public final void setMainClass(String mainClass) {
		this.mainClass = mainClass;
	}

	public final List<SymbolClassTag> getSymbolClassTags() {
		return this.symbolClassTags;
	}

	/**
	 * The code 41 tag, or null.
	 */
	public final SymbolTag getVersionInfo() {
		return this.symbolTag;
	}

	public final void setSymbolTag(SymbolTag symbolTag) {
		this.symbolTag = symbolTag;
	}

	public final SceneLabelsTag getSceneLabels() {
		return this.sceneLabels;
	}

	public final void setSceneLabels(SceneLabelsTag sceneLabels) {
		this.sceneLabels = sceneLabels;
	}

	/**
	 * The place objects of a frame, counted from 1; empty for a frame with none.
	 */
	public final List<PlaceObjectTag> getPlaceObjects(int frame) {
		return this.placeObjects.getOrDefault(frame, List.of());
	}

	public final void addPlaceObject(int frame, PlaceObjectTag tag) {
		this.placeObjects.computeIfAbsent(frame, k -> new ArrayList<>()).add(tag);
	}

	public final List<ExportTag> getExports() {
		return this.exports;
	}

	public final List<Container> getSprites() {
		return this.sprites;
	}

	/**
	 * Character id to the tag that defines it.
	 */
	public final Map<Integer, CharacterDef> getCharacters() {
		return this.characters;
	}

	public final void setDefinitions(Map<Integer, ClassInfo> definitions) {
		this.definitions = definitions;
	}
}
