/*
 * Parses a JSON UI package into a UIPackage in two passes: every item is read and registered
 * first, then each component's layout is read, so children, button sounds and fonts can name any
 * item of this package or of packages Fairygui already knows. Within a component, the controllers
 * and a table of child names are built before anything else. Children's gears, button attributes,
 * relations, the mask and transitions are then resolved against them into int indices. Item
 * references become full item paths, and absent keys get defaults. A RuntimeException while
 * reading is rethrown by read as a FuiException prefixed with m_where.
 */
package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.calrivio.tween.EaseType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a JSON package file (docs/fui-format.md) into UIPackage, UIPackageItem and the data
 * classes. Children name items by path, targets by sibling name, pages by name; the reader turns
 * them into the indices the runtime uses and fills the defaults the node classes rely on.
 */
final class UIPackageReader {
    /**
     * Matches key=value pairs of a BMFont text line, the value either a double-quoted string that
     * may hold spaces or a run of non-space characters; for file="a b.png" the value is taken with
     * its quotes, which readFnt strips.
     */
    private static final Pattern FNT_PAIR = Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S+)");
    /** The 8 ints UIPackageItem.fontChars keeps per glyph. */
    private static final String[] FNT_CHAR_KEYS = {"id", "x", "y", "width", "height", "xoffset", "yoffset", "xadvance"};

    /**
     * Used to build the UIPackage and, in resolve, to find items of packages read before this one.
     */
    private final Fairygui m_fairygui;
    /**
     * The package being read; resolve looks names up here first, which is why every item is added
     * before any component is read.
     */
    private UIPackage m_pkg;
    /**
     * The package file's path, kept so m_where can be rebuilt as each item begins.
     */
    private String m_file;
    /** The item being read, for error messages. */
    private String m_where;

    UIPackageReader(Fairygui fairygui) {
        m_fairygui = fairygui;
    }

    /**
     * m_pkg and m_where are overwritten on each call, so the returned package and error prefixes
     * belong to the last file read.
     */
    UIPackage read(FileHandle file) {
        // Until the first item starts, an error is prefixed with the file path alone.
        m_file = m_where = file.path();
        try {
            return readPackage(file);
        } catch (RuntimeException e) {
            // The prefix names the item last started by readItem or the component pass, because
            // m_where is reset as each begins.
            throw new FuiException(m_where + ": " + e.getMessage());
        }
    }

    private UIPackage readPackage(FileHandle file) {
        JsonValue root = new JsonReader().parse(file);
        UIPackage pkg = m_pkg = new UIPackage(m_fairygui);
        // The id is required: libGDX's getString without a default throws when the key is absent,
        // which read turns into a FuiException.
        pkg.m_id = root.getString("id");
        // The name prefixes every item's full path and is stripped again by resolve.
        pkg.m_name = root.getString("name", file.nameWithoutExtension());
        JsonValue related = root.get("relatedAsset");
        // These lists are merged with the files that readItem adds; addOnce drops duplicates.
        if (related != null) {
            addFiles(pkg.relatedAsset.textures, related.get("textures"));
            addFiles(pkg.relatedAsset.sounds, related.get("sounds"));
            addFiles(pkg.relatedAsset.musics, related.get("musics"));
        }
        JsonValue items = root.get("items");
        // Without items the package carries only its related assets.
        if (items == null) {
            return pkg;
        }
        // The running index gives items without an id the defaults "_0", "_1" ... in document
        // order.
        int index = 0;
        for (JsonValue j = items.child; j != null; j = j.next) {
            readItem(j, index++);
        }
        // Components come last: their children may name any item of the package.
        index = 0;
        // Pairs each JSON entry with m_items by position, which holds because readItem either adds
        // exactly one item or throws.
        for (JsonValue j = items.child; j != null; j = j.next) {
            UIPackageItem item = pkg.m_items.get(index++);
            if (item.type.equals("component")) {
                m_where = m_file + " " + item.path;
                // Reads a component only now, when every item of the package can be resolved by
                // its children.
                item.componentData = readComponent(j, item);
            }
        }
        return pkg;
    }

    /**
     * Fills the item by type and queues its file in relatedAsset, so that loading those lists lets
     * bindItem find the file later.
     */
    private void readItem(JsonValue j, int index) {
        UIPackageItem item = new UIPackageItem();
        // The path is required and relative to the package; the item is indexed under it but
        // stores the full path with the package name.
        String path = j.getString("path");
        m_where = m_file + " " + path;
        item.owner = m_pkg;
        item.id = j.getString("id", "_" + index);
        item.url = "ui://" + m_pkg.m_id + item.id;
        item.path = m_pkg.m_name + "/" + path;
        item.file = j.getString("file", null);
        // An explicit "type" wins over the guess from the file extension.
        item.type = j.getString("type", typeOfFile(item.file));
        switch (item.type) {
            case "image":
                item.rect = ints(j.get("rect"));
                item.scale9Grid = ints(j.get("scale9"));
                item.className = j.getString("className", item.scale9Grid != null ? "Scale9Sprite" : "Sprite");
                // Without a rect the size stays 0 here; bindItem sets it from the texture.
                if (item.rect != null) {
                    item.width = item.rect[2];
                    item.height = item.rect[3];
                }
                addOnce(m_pkg.relatedAsset.textures, item.file);
                break;
            case "font":
                item.className = "Font";
                // readFnt replaces item.file with the page texture, so it must run before addOnce,
                // which then queues that texture rather than the .fnt.
                readFnt(item);
                item.fontColorEnabled = j.getBoolean("colorEnabled", true);
                addOnce(m_pkg.relatedAsset.textures, item.file);
                break;
            case "sound":
                item.className = "Sound";
                addOnce(m_pkg.relatedAsset.sounds, item.file);
                break;
            case "music":
                item.className = "Music";
                addOnce(m_pkg.relatedAsset.musics, item.file);
                break;
            case "component":
                // A component with a "button" object defaults to GButton, else to GNode.
                item.className = j.getString("className", j.has("button") ? "GButton" : "GNode");
                // Bound at once: nothing to load.
                item.bound = true;
                break;
            default:
                // Reached only for an explicit "type" outside the five handled ones.
                throw new FuiException("unknown item type " + item.type);
        }
        // Checked after the fields are read but before the item is added; an explicit id such as
        // "_1" can clash with the default id of the item at index 1.
        if (m_pkg.getItemByPath(path) != null || m_pkg.getItemById(item.id) != null) {
            throw new FuiException("duplicate item path or id");
        }
        m_pkg.addItem(item, path);
    }

    /**
     * Any extension other than png, jpg, jpeg or fnt is taken as a sound, so music always needs an
     * explicit type; a name with no dot uses the whole name as its extension, and "bgm.ogg" gives
     * "sound".
     */
    private static String typeOfFile(String file) {
        if (file == null) {
            return "component";
        }
        String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png":
            case "jpg":
            case "jpeg":
                return "image";
            case "fnt":
                return "font";
            default:
                return "sound";
        }
    }

    /** BMFont text format: info size, common lineHeight, page 0, chars. item.file becomes the page. */
    private void readFnt(UIPackageItem item) {
        // The .fnt is read from internal files.
        FileHandle fnt = Gdx.files.internal(item.file);
        // The folder of the .fnt with its trailing slash, or empty when the path has no '/';
        // "fonts/num.fnt" with page file "num_0.png" gives "fonts/num_0.png".
        String dir = item.file.substring(0, item.file.lastIndexOf('/') + 1);
        IntArray chars = new IntArray();
        String page = null;
        // trim also drops the carriage return that CRLF files leave at the end of each line.
        for (String line : fnt.readString("UTF-8").split("\n")) {
            line = line.trim();
            int space = line.indexOf(' ');
            // A line with no space has no tag followed by pairs and is skipped.
            if (space < 0) {
                continue;
            }
            // A fresh map per line keeps one line's keys from leaking into the next.
            ObjectMap<String, String> values = new ObjectMap<>();
            Matcher m = FNT_PAIR.matcher(line);
            while (m.find()) {
                values.put(m.group(1), m.group(2).replace("\"", ""));
            }
            switch (line.substring(0, space)) {
                case "info":
                    // A negative size is kept as its magnitude.
                    item.fontSize = Math.abs(Integer.parseInt(values.get("size")));
                    break;
                case "common":
                    item.fontLineHeight = Integer.parseInt(values.get("lineHeight"));
                    break;
                case "page":
                    // Only the first page is used; bindItem cuts every glyph from that one
                    // texture.
                    if (page == null) {
                        page = dir + values.get("file");
                    }
                    break;
                case "char":
                    // Appends eight ints in FNT_CHAR_KEYS order, the layout bindItem reads as c[i]
                    // to c[i+7]; a char line lacking one of the keys makes parseInt throw.
                    for (String key : FNT_CHAR_KEYS) {
                        chars.add(Integer.parseInt(values.get(key)));
                    }
                    break;
                default:
                    break;
            }
        }
        // Without a page there is no texture for bindItem to cut glyphs from.
        if (page == null) {
            throw new FuiException(item.file + " has no page");
        }
        item.file = page;
        item.fontChars = chars.toArray();
    }

    private ComponentData readComponent(JsonValue j, UIPackageItem item) {
        ComponentData cd = new ComponentData();
        // A "size" pair overrides separate width and height keys.
        Vector2 size = vec(j.get("size"));
        cd.width = size != null ? size.x : j.getFloat("width", 0);
        cd.height = size != null ? size.y : j.getFloat("height", 0);
        cd.maxWidth = j.getFloat("maxWidth", 0);
        cd.maxHeight = j.getFloat("maxHeight", 0);
        Vector2 pivot = vec(j.get("pivot"));
        // Without "pivot" ComponentData keeps its own defaults.
        if (pivot != null) {
            cd.pivotX = pivot.x;
            cd.pivotY = pivot.y;
        }
        cd.anchor = j.getBoolean("anchor", false);
        cd.customJson = j.get("custom");

        JsonValue button = j.get("button");
        if (button != null) {
            ComponentData.ButtonData bd = new ComponentData.ButtonData();
            // Absent keys default to downEffect 0 and downEffectValue 0.9.
            bd.downEffect = button.getInt("downEffect", 0);
            bd.downEffectValue = button.getFloat("downEffectValue", 0.9f);
            String sound = button.getString("sound", null);
            if (sound != null) {
                // GAudioManager.playSound needs a sound item.
                UIPackageItem soundItem = resolve(sound);
                // A name that resolves to an item of another type is rejected like an unknown one.
                if (soundItem == null || !soundItem.type.equals("sound")) {
                    throw new FuiException("no sound item " + sound);
                }
                // Stored as the full item path, not as the name written in the file.
                bd.sound = soundItem.path;
            }
            bd.mode = button.getInt("mode", 0);
            cd.extData = bd;
        }

        JsonValue controllers = j.get("controllers");
        if (controllers != null) {
            // Read before the children, because readChild resolves gears and button controllers
            // against cd.controllerList.
            cd.controllerList = new ControllerData[controllers.size];
            int i = 0;
            for (JsonValue c = controllers.child; c != null; c = c.next) {
                cd.controllerList[i++] = readController(c);
            }
        }

        // Maps each child name to the index of its first occurrence; later duplicates cannot be
        // targeted.
        ObjectIntMap<String> names = new ObjectIntMap<>();
        JsonValue children = j.get("children");
        boolean hasNamedChild = false;
        if (children != null) {
            cd.children = new GNodeAttrItem[children.size];
            int i = 0;
            // This first pass only collects names, so relations, masks and transitions may point
            // at siblings listed later.
            for (JsonValue c = children.child; c != null; c = c.next, i++) {
                // Same default as readChild, so unnamed children can be targeted as "n0", "n1" ...
                String name = c.getString("name", "n" + i);
                // Rejecting "n" also keeps charAt(1) below in range: any name that reaches it
                // starts with 'n' and has at least two characters.
                if (name.isEmpty() || name.equals("n")) {
                    throw new FuiException("child " + i + ": bad name \"" + name + "\"");
                }
                if (!names.containsKey(name)) {
                    names.put(name, i);
                }
                // A child counts as named unless its name is 'n' followed by a digit: "title" and
                // "nx" count, "n3" does not.
                hasNamedChild |= name.charAt(0) != 'n' || name.charAt(1) < '0' || name.charAt(1) > '9';
            }
            i = 0;
            for (JsonValue c = children.child; c != null; c = c.next, i++) {
                cd.children[i] = readChild(c, i, names, cd.controllerList);
            }
        }
        // Checked after the children are read; a GLabel whose children all have n-digit names is
        // rejected.
        if (item.className.equals("GLabel") && !hasNamedChild) {
            throw new FuiException("a GLabel needs a named child (title or icon)");
        }

        String mask = j.getString("mask", null);
        if (mask != null) {
            // The mask is stored as the index of the named child.
            cd.maskId = target(mask, names);
            cd.reversedMask = j.getBoolean("reversedMask", false);
        }
        // Relations and transitions come last, when the names map is complete.
        cd.relationList = readRelations(j.get("relations"), names);
        cd.transitionList = readTransitions(j.get("transitions"), names);
        return cd;
    }

    /** Page keys are the page indices ("0".."n-1"), which GButton's radio mode relies on. */
    private ControllerData readController(JsonValue j) {
        ControllerData c = new ControllerData();
        c.name = j.getString("name");
        // -1 means no page is selected and stays so when the controller has no pages.
        c.selectedId = -1;
        JsonValue pages = j.get("pages");
        int count = pages == null ? 0 : pages.size;
        if (count > 0) {
            // The order of "pages" fixes each page's index, which is also its key and its id.
            c.pageNames = pages.asStringArray();
            c.pageKeys = new int[count];
            c.pageKeyToIds = new IntIntMap(count);
            c.pageNameIds = new ObjectIntMap<>(count);
            for (int i = 0; i < count; i++) {
                c.pageKeys[i] = i;
                c.pageKeyToIds.put(i, i);
                // With duplicate page names the later put overwrites, so the last index wins.
                c.pageNameIds.put(c.pageNames[i], i);
            }
            JsonValue selected = j.get("selected");
            // The selection defaults to page 0 and may be given as an index or a name.
            c.selectedId = selected == null ? 0 : page(c, selected);
        }
        return c;
    }

    /**
     * names and controllers come from the enclosing component.
     */
    private GNodeAttrItem readChild(JsonValue j, int index, ObjectIntMap<String> names, ControllerData[] controllers) {
        GNodeAttrItem gi = new GNodeAttrItem();
        gi.name = j.getString("name", "n" + index);
        // The id defaults to the name.
        gi.id = j.getString("id", gi.name);
        String src = j.getString("src", null);
        if (src != null) {
            // src may be a path inside this package, a full path, a url, or an item of a package
            // read before.
            gi.pitem = resolve(src);
            if (gi.pitem == null || !(gi.pitem.type.equals("image") || gi.pitem.type.equals("component"))) {
                throw new FuiException("child " + gi.name + ": no image or component " + src);
            }
            // With src the class comes from the item, and any "className" key of the child is
            // ignored.
            gi.className = gi.pitem.className;
        } else {
            gi.className = j.getString("className", "GNode");
        }
        JsonValue custom = j.get("custom");
        if (custom != null) {
            gi.customData = new GNodeAttrItem.CustomData();
            gi.customData.className = custom.getString("className", null);
            gi.customData.jsonValue = custom.get("json");
        }
        // -1 means the child belongs to no group.
        gi.groupId = j.getInt("group", -1);
        Vector2 xy = vec(j.get("xy"));
        if (xy != null) {
            gi.x = xy.x;
            gi.y = xy.y;
        }
        // size, scale, skew and pivot stay null when absent.
        gi.size = vec(j.get("size"));
        gi.scale = vec(j.get("scale"));
        gi.skew = vec(j.get("skew"));
        gi.pivot = vec(j.get("pivot"));
        Vector2 maxSize = vec(j.get("maxSize"));
        if (maxSize != null) {
            gi.sizeRange = new GNodeAttrItem.SizeRange();
            gi.sizeRange.maxWidth = maxSize.x;
            gi.sizeRange.maxHeight = maxSize.y;
        }
        gi.anchor = j.getBoolean("anchor", false);
        gi.rotation = j.getFloat("rotation", 0);
        gi.alpha = j.getFloat("alpha", 1);
        gi.visible = j.getBoolean("visible", true);
        gi.grayed = j.getBoolean("grayed", false);
        gi.blendMode = enumOf(BlendMode.class, j.getString("blend", null), BlendMode.Normal);

        // The attribute class follows the node type; text fields and loaders always get one.
        JsonValue ext = j.get("ext");
        // Image children dispatch as "image" whatever their class (Sprite, Scale9Sprite or a
        // custom one); every other child dispatches on its class name.
        String kind = gi.pitem != null && gi.pitem.type.equals("image") ? "image" : gi.className;
        switch (kind) {
            case "image":
                if (ext != null) {
                    gi.extAttr = readImageAttr(ext);
                }
                break;
            case "GTextField":
                // An empty object makes every default of readTextAttr apply when "ext" is absent.
                gi.extAttr = readTextAttr(ext != null ? ext : new JsonValue(JsonValue.ValueType.object));
                break;
            case "GLoader":
                gi.extAttr = readLoaderAttr(ext != null ? ext : new JsonValue(JsonValue.ValueType.object));
                break;
            case "GButton":
                if (ext != null) {
                    gi.extAttr = readButtonAttr(ext, controllers);
                }
                break;
            case "GLabel":
                if (ext != null) {
                    GLabelNodeAttr a = new GLabelNodeAttr();
                    a.title = ext.getString("title", null);
                    // The icon is stored as a full path when it names a known item.
                    a.icon = ref(ext.getString("icon", null));
                    gi.extAttr = a;
                }
                break;
            default:
                break;
        }
        // A child's relations can target its siblings; its gears resolve against the parent's
        // controllers.
        gi.relationList = readRelations(j.get("relations"), names);
        gi.gearList = readGears(j.get("gears"), controllers);
        return gi;
    }

    private GImageNodeAttr readImageAttr(JsonValue e) {
        GImageNodeAttr a = new GImageNodeAttr();
        JsonValue color = e.get("color");
        if (color != null) {
            // hasColor is set only when "color" is present.
            a.hasColor = true;
            a.color = color(color);
        }
        a.fillMehod = enumOf(FillMethod.class, e.getString("fill", null), FillMethod.None);
        // fillOrigin defaults to 0.
        a.fillOrigin = e.getInt("fillOrigin", 0);
        a.flip = enumOf(FlipType.class, e.getString("flip", null), FlipType.None);
        return a;
    }

    private GTextNodeAttr readTextAttr(JsonValue e) {
        GTextNodeAttr a = new GTextNodeAttr();
        a.font = ref(e.getString("font", null));
        // Looks up the text's own font, or the stage default font when none is given; a.font is
        // already a full path from ref, which resolve still matches.
        UIPackageItem font = resolve(a.font != null ? a.font : m_fairygui.m_stage.m_defaultFont);
        // The default size is that of a bitmap font item, else 24.
        a.size = e.getFloat("size", font != null && font.type.equals("font") ? font.fontSize : 24);
        // lineSpacing defaults to 3.
        a.lineSpacing = e.getFloat("lineSpacing", 3);
        a.letterSpacing = e.getInt("letterSpacing", 0);
        // The four names map to 0 to 3, "height" giving 2; a number is taken as is, and the
        // default 1 is "both".
        a.autoSize = choice(e.get("autoSize"), 1, "none", "both", "height", "shrink");
        a.text = e.getString("text", "");
        a.align = (byte) choice(e.get("align"), 0, "left", "center", "right");
        a.verticalAlign = (byte) choice(e.get("verticalAlign"), 0, "top", "middle", "bottom");
        // Defaults to white, 0xFFFFFF.
        a.color = e.has("color") ? color(e.get("color")) : 0xFFFFFF;
        a.singleLine = e.getBoolean("singleLine", false);
        a.isTemplateVar = e.getBoolean("isTemplateVar", false);
        return a;
    }

    private GLoaderNodeAttr readLoaderAttr(JsonValue e) {
        GLoaderNodeAttr a = new GLoaderNodeAttr();
        a.iconUrl = ref(e.getString("url", null));
        // Defaults are Left, Top and no fill.
        a.align = enumOf(AlignType.class, e.getString("align", null), AlignType.Left);
        a.vAlign = enumOf(VertAlignType.class, e.getString("vAlign", null), VertAlignType.Top);
        a.fill = enumOf(FillType.class, e.getString("fill", null), FillType.None);
        a.autoSize = e.getBoolean("autoSize", false);
        a.shrinkOnly = e.getBoolean("shrinkOnly", false);
        return a;
    }

    private GButtonNodeAttr readButtonAttr(JsonValue e, ControllerData[] controllers) {
        GButtonNodeAttr a = new GButtonNodeAttr();
        JsonValue controller = e.get("controller");
        // Controller and page are read only when a controller is given, and the page is then
        // required: page(c, null) fails in pageByName.
        if (controller != null) {
            a.relatedController = controller(controller, controllers);
            a.pageKey = page(controllers[a.relatedController], e.get("page"));
        }
        // 0 is the default title font size.
        a.titleFontSize = e.getFloat("titleFontSize", 0);
        a.title = e.getString("title", null);
        a.icon = ref(e.getString("icon", null));
        return a;
    }

    /** Strings are sides relative to the parent; objects are {target, sides}. "%" ends a percent side. */
    private RelationItemData[] readRelations(JsonValue r, ObjectIntMap<String> names) {
        // No "relations" key gives null rather than an empty array.
        if (r == null) {
            return null;
        }
        Array<RelationItemData> list = new Array<>(RelationItemData.class);
        Array<String> parentSides = new Array<>(String.class);
        for (JsonValue v = r.child; v != null; v = v.next) {
            if (v.isString()) {
                parentSides.add(v.asString());
            } else {
                String targetName = v.getString("target", null);
                // An object without "target" also relates to the parent but becomes its own entry;
                // "sides" is required.
                list.add(relation(targetName == null ? -1 : target(targetName, names), v.get("sides").asStringArray()));
            }
        }
        if (parentSides.size > 0) {
            // All bare strings merge into one parent entry placed first: ["a", {target: "bg",
            // sides: ["b"]}, "c"] gives [parent: a, c] then [bg: b].
            list.insert(0, relation(-1, parentSides.toArray()));
        }
        return list.toArray();
    }

    private static RelationItemData relation(int targetId, String[] sides) {
        RelationItemData rd = new RelationItemData();
        rd.targetId = targetId;
        rd.types = new RelationItemData.RelationType[sides.length];
        rd.usePercent = new boolean[sides.length];
        for (int i = 0; i < sides.length; i++) {
            String side = sides[i];
            // "width-width%" sets usePercent and is then looked up as "width-width".
            rd.usePercent[i] = side.endsWith("%");
            if (rd.usePercent[i]) {
                side = side.substring(0, side.length() - 1);
            }
            // No default, so an unknown side name throws.
            rd.types[i] = enumOf(RelationItemData.RelationType.class, side, null);
        }
        return rd;
    }

    /** Values by page: "pages" + "values" arrays, or "values" as an object keyed by page name. */
    private GearData[] readGears(JsonValue g, ControllerData[] controllers) {
        if (g == null) {
            return null;
        }
        GearData[] gears = new GearData[g.size];
        int n = 0;
        for (JsonValue j = g.child; j != null; j = j.next) {
            GearData gd = new GearData();
            // The type is required and must name a GearType constant.
            gd.type = enumOf(GearData.GearType.class, j.getString("type"), null);
            JsonValue controller = j.get("controller");
            // Without "controller" the gear uses the parent's first controller.
            gd.controllerIndex = controller == null ? 0 : controller(controller, controllers);
            // Catches the default index 0 when the parent has no controllers; controller() already
            // throws for a name or index it cannot resolve.
            if (controllers == null || gd.controllerIndex >= controllers.length) {
                throw new FuiException("gear without a controller of the parent");
            }
            ControllerData c = controllers[gd.controllerIndex];
            // A controller without pages gives pageCount 0.
            gd.pageCount = c.pageNames == null ? 0 : c.pageNames.length;
            JsonValue values = j.get("values");
            // Object form: each key is a page name, e.g. {"up": [0, 0], "down": [0, 4]} on an XY
            // gear gives those pages' indices and two GearXY values.
            if (values != null && values.isObject()) {
                gd.pageIdList = new int[values.size];
                gd.valueList = new Object[values.size];
                int i = 0;
                for (JsonValue v = values.child; v != null; v = v.next, i++) {
                    gd.pageIdList[i] = pageByName(c, v.name);
                    gd.valueList[i] = gearValue(gd.type, v);
                }
            } else {
                JsonValue pages = j.get("pages");
                int count = pages == null ? 0 : pages.size;
                // Display gears need only "pages", each listed page getting TRUE; every other type
                // needs exactly one value per page.
                if (gd.type != GearData.GearType.Display && (values == null || values.size != count)) {
                    throw new FuiException("gear " + gd.type + ": one value per page");
                }
                gd.pageIdList = new int[count];
                gd.valueList = new Object[count];
                for (int i = 0; i < count; i++) {
                    gd.pageIdList[i] = page(c, pages.get(i));
                    gd.valueList[i] = gd.type == GearData.GearType.Display ? Boolean.TRUE : gearValue(gd.type, values.get(i));
                }
            }
            JsonValue def = j.get("default");
            if (def != null) {
                // Parsed like any page value of this gear's type.
                gd.defaultValue = gearValue(gd.type, def);
            }
            JsonValue ease = j.get("ease");
            if (ease != null) {
                gd.ease = new GearData.EaseData();
                // Ease defaults are 0.3 duration, 0 delay and QuadOut.
                gd.ease.duration = ease.getFloat("duration", 0.3f);
                gd.ease.delay = ease.getFloat("delay", 0);
                gd.ease.easeType = enumOf(EaseType.class, ease.getString("type", null), EaseType.QuadOut);
            }
            gears[n++] = gd;
        }
        return gears;
    }

    private Object gearValue(GearData.GearType type, JsonValue v) {
        switch (type) {
            case XY: {
                GearData.GearXY xy = new GearData.GearXY();
                // An XY value is [x, y].
                xy.x = v.getFloat(0);
                xy.y = v.getFloat(1);
                return xy;
            }
            case Size: {
                GearData.GearSize s = new GearData.GearSize();
                s.width = v.getFloat(0);
                s.height = v.getFloat(1);
                // Scale is optional and is read as a pair at positions 2 and 3.
                if (v.size > 2) {
                    s.scaleX = v.getFloat(2);
                    s.scaleY = v.getFloat(3);
                }
                return s;
            }
            case Look: {
                GearData.GearLook look = new GearData.GearLook();
                // A bare number sets alpha only; [0.5, 90] gives alpha 0.5, rotation 90, grayed
                // false and touchable true.
                if (v.isNumber()) {
                    look.alpha = v.asFloat();
                } else {
                    look.alpha = v.getFloat(0);
                    look.rotation = v.size > 1 ? v.getFloat(1) : 0;
                    look.grayed = v.size > 2 && v.get(2).asBoolean();
                    // touchable is true unless a fourth entry says otherwise.
                    look.touchable = v.size <= 3 || v.get(3).asBoolean();
                }
                return look;
            }
            case Text: {
                GearData.GearText text = new GearData.GearText();
                text.text = v.asString();
                return text;
            }
            case Icon: {
                GearData.GearIcon icon = new GearData.GearIcon();
                // The icon is stored as a full path when it names a known item.
                icon.icon = ref(v.asString());
                return icon;
            }
            default:
                // Other gear types store TRUE as a marker value.
                return Boolean.TRUE;
        }
    }

    private TransitionData[] readTransitions(JsonValue t, ObjectIntMap<String> names) {
        if (t == null) {
            return null;
        }
        TransitionData[] list = new TransitionData[t.size];
        int n = 0;
        for (JsonValue j = t.child; j != null; j = j.next) {
            TransitionData td = new TransitionData();
            // Unnamed transitions are called "t0", "t1" ... by position.
            td.name = j.getString("name", "t" + n);
            td.autoPlay = j.getBoolean("autoPlay", false);
            td.autoPlayDelay = j.getFloat("autoPlayDelay", 0);
            td.autoPlayTimes = j.getInt("autoPlayTimes", 1);
            JsonValue tracks = j.get("tracks");
            // A transition without tracks gets an empty array.
            td.tracks = new TrackData[tracks == null ? 0 : tracks.size];
            IntArray targets = new IntArray();
            float end = 0;
            int i = 0;
            for (JsonValue tj = tracks == null ? null : tracks.child; tj != null; tj = tj.next) {
                TrackData track = new TrackData();
                String targetName = tj.getString("target", null);
                // No target means the owner, -1.
                track.targetId = targetName == null ? -1 : target(targetName, names);
                // The track type is required.
                track.type = enumOf(TrackActionType.class, tj.getString("type"), null);
                JsonValue keys = tj.get("keys");
                track.keys = new TrackData.KeyData[keys == null ? 0 : keys.size];
                int k = 0;
                for (JsonValue kj = keys == null ? null : keys.child; kj != null; kj = kj.next) {
                    TrackData.KeyData key = new TrackData.KeyData();
                    key.time = kj.getFloat("time", 0);
                    key.duration = kj.getFloat("duration", 0);
                    key.ease = enumOf(EaseType.class, kj.getString("ease", null), EaseType.Linear);
                    key.from = floats(kj.get("from"));
                    key.to = floats(kj.get("to"));
                    // tween defaults to whether "to" is present.
                    key.tween = kj.getBoolean("tween", key.to != null);
                    key.event = kj.getString("event", null);
                    // end is the latest key end: keys at 0 lasting 0.3 and at 0.5 lasting 0.2 give
                    // 0.7.
                    end = Math.max(end, key.time + key.duration);
                    track.keys[k++] = key;
                }
                // Each target id is kept once, in order of first appearance.
                if (!targets.contains(track.targetId)) {
                    targets.add(track.targetId);
                }
                td.tracks[i++] = track;
            }
            // An explicit "duration" overrides the end computed from the keys.
            td.totalDuration = j.getFloat("duration", end);
            td.targetIds = targets.toArray();
            list[n++] = td;
        }
        return list;
    }

    // ---- references and small values ----

    /** An item of this package (path inside it, full path or url) or of a package read before. */
    private UIPackageItem resolve(String name) {
        if (name == null) {
            return null;
        }
        // Tried in order: path inside this package, full path, url, then other packages.
        UIPackageItem item = m_pkg.getItemByPath(name);
        // With package name "main", "main/img/gold" is looked up as "img/gold".
        if (item == null && name.startsWith(m_pkg.m_name + "/")) {
            item = m_pkg.getItemByPath(name.substring(m_pkg.m_name.length() + 1));
        }
        if (item == null && name.startsWith("ui://" + m_pkg.m_id)) {
            item = m_pkg.getItemById(name.substring(5 + m_pkg.m_id.length()));
        }
        // Falls back to Fairygui's lookup, which may still give null.
        return item != null ? item : m_fairygui.findItem(name);
    }

    /** The full path of a known item, else the name unchanged (a file the asset manager loads). */
    private String ref(String name) {
        // An unknown name is returned unchanged.
        UIPackageItem item = resolve(name);
        return item != null ? item.path : name;
    }

    private static int target(String name, ObjectIntMap<String> names) {
        // -1 is the map's value for an absent name.
        int index = names.get(name, -1);
        if (index == -1) {
            throw new FuiException("no child named " + name);
        }
        return index;
    }

    private static int controller(JsonValue v, ControllerData[] controllers) {
        if (controllers != null) {
            // A number in range is taken as the index; anything else is matched by its string form
            // against controller names, so an out-of-range 5 resolves only to a controller named
            // "5".
            if (v.isNumber() && v.asInt() >= 0 && v.asInt() < controllers.length) {
                return v.asInt();
            }
            for (int i = 0; i < controllers.length; i++) {
                if (controllers[i].name.equals(v.asString())) {
                    return i;
                }
            }
        }
        // Also reached when the parent has no controllers at all.
        throw new FuiException("no controller " + v.asString() + " in the parent");
    }

    /** A page by index (number) or name (string). */
    private static int page(ControllerData c, JsonValue v) {
        // A number must be a valid page index; a string is looked up by name.
        if (v != null && v.isNumber()) {
            int index = v.asInt();
            if (c.pageNames != null && index >= 0 && index < c.pageNames.length) {
                return index;
            }
            throw new FuiException("controller " + c.name + " has no page " + index);
        }
        // A null value is passed on as a null name and fails in pageByName.
        return pageByName(c, v == null ? null : v.asString());
    }

    private static int pageByName(ControllerData c, String name) {
        // A controller without pages, or a null name, gives -1 and throws.
        int index = c.pageNameIds == null || name == null ? -1 : c.pageNameIds.get(name, -1);
        if (index == -1) {
            throw new FuiException("controller " + c.name + " has no page " + name);
        }
        return index;
    }

    /** Enum constant by name, ignoring case, '-' for '_'; null/absent gives def. */
    private static <E extends Enum<E>> E enumOf(Class<E> type, String name, E def) {
        if (name == null) {
            // A null default makes the value required.
            if (def == null) {
                throw new FuiException("missing " + type.getSimpleName());
            }
            return def;
        }
        // "quadout" matches QuadOut ignoring case, and a hyphen is read as an underscore.
        String n = name.replace('-', '_');
        for (E e : type.getEnumConstants()) {
            if (e.name().equalsIgnoreCase(n)) {
                return e;
            }
        }
        throw new FuiException("unknown " + type.getSimpleName() + " " + name);
    }

    /** A number, or one of the names (its index). */
    private static int choice(JsonValue v, int def, String... names) {
        if (v == null) {
            return def;
        }
        if (v.isNumber()) {
            // A number passes through without a range check.
            return v.asInt();
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(v.asString())) {
                return i;
            }
        }
        throw new FuiException("unknown value " + v.asString());
    }

    /** 0xRRGGBB as a number, or "#RRGGBB". */
    private static int color(JsonValue v) {
        if (v.isNumber()) {
            return v.asInt();
        }
        // Both "#" and "0x" are stripped, so "#FF8800" becomes "FF8800" and parses to 0xFF8800.
        String s = v.asString().replace("#", "").replace("0x", "");
        return Integer.parseInt(s, 16);
    }

    private static Vector2 vec(JsonValue v) {
        // An absent key or a JSON null both give null.
        if (v == null || v.isNull()) {
            return null;
        }
        // Only the first two elements are read.
        return new Vector2(v.getFloat(0), v.getFloat(1));
    }

    private static int[] ints(JsonValue v) {
        return v == null || v.isNull() ? null : v.asIntArray();
    }

    /** A number, a boolean (1/0) or an array of them. */
    private static float[] floats(JsonValue v) {
        if (v == null || v.isNull()) {
            return null;
        }
        if (!v.isArray()) {
            // A scalar becomes a one-element array: true gives [1], 0.5 gives [0.5].
            return new float[]{v.isBoolean() ? (v.asBoolean() ? 1 : 0) : v.asFloat()};
        }
        float[] out = new float[v.size];
        for (int i = 0; i < out.length; i++) {
            JsonValue e = v.get(i);
            // Booleans inside an array map the same way: [0, true] gives [0, 1].
            out[i] = e.isBoolean() ? (e.asBoolean() ? 1 : 0) : e.asFloat();
        }
        return out;
    }

    private static void addFiles(Array<String> to, JsonValue files) {
        if (files != null) {
            for (JsonValue f = files.child; f != null; f = f.next) {
                // Each listed file is queued once.
                addOnce(to, f.asString());
            }
        }
    }

    private static void addOnce(Array<String> to, String file) {
        if (file == null) {
            // Reached when an image, font, sound or music item has no "file" key.
            throw new FuiException("item without a file");
        }
        // Compares with equals rather than identity, so equal paths are queued once.
        if (!to.contains(file, false)) {
            to.add(file);
        }
    }
}
