package net.minecraft.core.registries;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;

/**
 * Stand-in for Minecraft's BuiltInRegistries, written for this mod: entity types, items and mob
 * effects, read from the stand-in's data file standin/registries.json.
 */
public class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>();
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>();
    /** MOB_EFFECT */
    public static final MappedRegistry<MobEffect> f_256974_ = new MappedRegistry<>();

    static {
        // A missing or malformed data file fails class initialisation with
        // ExceptionInInitializerError, so later uses throw NoClassDefFoundError; the game
        // registers these entries in code instead.
        try (InputStream in = BuiltInRegistries.class.getResourceAsStream("/standin/registries.json")) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : data.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                int maxDamage = item.has("max_damage") ? item.get("max_damage").getAsInt() : 0;
                boolean shield = item.has("kind") && "shield".equals(item.get("kind").getAsString());
                ITEM.register(new ResourceLocation(item.get("id").getAsString()), shield ? new ShieldItem(maxDamage) : new Item(maxDamage));
            }
            for (JsonElement element : data.getAsJsonArray("mob_effects")) {
                f_256974_.register(new ResourceLocation(element.getAsString()), new MobEffect());
            }
            for (JsonElement element : data.getAsJsonArray("entity_types")) {
                JsonObject type = element.getAsJsonObject();
                ResourceLocation id = new ResourceLocation(type.get("id").getAsString());
                List<ResourceLocation> loot = new ArrayList<>();
                JsonArray lootArray = type.has("loot") ? type.getAsJsonArray("loot") : new JsonArray();
                lootArray.forEach(item -> loot.add(new ResourceLocation(item.getAsString())));
                ENTITY_TYPE.register(id, new EntityType<>(id, EntityType.Kind.valueOf(type.get("kind").getAsString().toUpperCase()),
                        type.has("max_health") ? type.get("max_health").getAsFloat() : 20.0F,
                        type.has("attack_damage") ? type.get("attack_damage").getAsFloat() : 0.0F,
                        loot));
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
